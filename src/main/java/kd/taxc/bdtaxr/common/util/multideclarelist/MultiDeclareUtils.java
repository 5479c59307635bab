/*
 * Checks and applies status changes (submit, audit, unaudit, unsubmit) to declaration records
 * loaded by primary key, and also provides risk-label lookups and bill-number generation. Each of
 * the three submit overloads follows the same path. It loads the rows and keeps those that pass a
 * status check: a plain status A test in the first overload, operateCondition in the other two. If
 * no enabled workflow process definition exists for the entity, it writes the new state directly.
 * If one exists, it runs the platform operation. After a successful audit or unaudit, the two
 * operationKey overloads send one DECLARE message per changed row through refreshElement, and some
 * paths record base-data history for zzs and qysds types. Rejected rows produce localized
 * messages, which go to the form view or into a ValidDataResultVo. getBillNo reuses the number of
 * a matching tcvat_nsrxx record, or else generates one by type.
 */
package kd.taxc.bdtaxr.common.util.multideclarelist;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.BizProcessStatus;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.enums.OperateCodeEnum;
import kd.taxc.bdtaxr.common.history.BaseDataHistoryService;
import kd.taxc.bdtaxr.common.mq.DeclareMQSender;
import kd.taxc.bdtaxr.common.mq.DeclareMQType;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.OperatorDialogUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.vo.ValidDataResultVo;

/**
 * 多组织申报，公共类
 */
public class MultiDeclareUtils {

    /**
     * The platform line separator ends each per-row error in the batch overload, so the combined
     * message shows one line per rejected row.
     */
    private static final String SEPARATOR = System.getProperty("line.separator");

    /**
     * These operation keys are compared with operationKey in operateCondition and updateData and
     * are also passed as platform operation names, so changing a spelling changes which branch
     * matches.
     */
    public static final String AUDIT = "audit";

    public static final String SUBMIT = "submit";

    public static final String UNAUDIT = "unaudit";
    public static final String UNSUBMIT = "unsubmit";

    /**
     * 提交申报表
     */
    public static boolean submit(IFormView view, List<Object> pklist){
        // Always works on tcvat_nsrxx and accepts only status A rows. Other rows are skipped, and
        // only the message built for the last skipped row survives, because msg is overwritten on
        // each rejection.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("tcvat_nsrxx");
        DynamicObject[] loadResult = BusinessDataServiceHelper.load(pklist.toArray(),mainEntityType);
        List<DynamicObject> updateList = new ArrayList<>();
        String msg = "";
        // A null or empty load, for example an empty pklist, falls through to the tip at the end
        // and returns false.
        if (loadResult != null && loadResult.length >= 1) {
            for (DynamicObject obj : loadResult) {
                String billstatus = obj.getString("billstatus");
                if ("A".equals(billstatus)) {
                    updateList.add(obj);
                } else {
                    String nsrmc = obj.getString("nsrmc");
                    Date skssqq = obj.getDate("skssqq");
                    msg = String.format(ResManager.loadKDString("%1$s组织%2$s属期申报表已提交审批，请勿重复提交","DeclareUtils_1","taxc-bdtaxr-common"),
                            nsrmc,DateUtils.format(skssqq,"yyyy-MM"));
                }
            }
            // Reached only when every loaded row was rejected, so msg is non-empty here. If only
            // some rows are rejected, the method carries on silently with the accepted ones.
            if (CollectionUtils.isEmpty(updateList)) {
                view.showTipNotification(msg,2000);
                return false;
            }

            // Looks for an enabled workflow process definition bound to tcvat_nsrxx. A null result
            // selects the direct-write path below.
            QFilter billFilter = new QFilter("entrabill", "=", "tcvat_nsrxx");
            QFilter enableFilter = new QFilter("enable", "=", "enable");
            DynamicObject processdefinition = QueryServiceHelper.queryOne("wf_processdefinition", "id",
                    new QFilter[]{billFilter, enableFilter});
            if (processdefinition == null) {
                // Without a process, submit moves rows straight from A to C and fills the audit
                // fields, so status B never appears on this path. All rows are saved in one call.
                for (DynamicObject obj : updateList) {
                    obj.set("billstatus","C");
                    obj.set("auditdate", new Date());
                    obj.set("auditor", RequestContext.get().getUserId());
                    obj.set("modifier",RequestContext.get().getUserId());
                    obj.set("modifytime",new Date());
                }
                SaveServiceHelper.save(updateList.toArray(new DynamicObject[0]));
            } else {
                // With a process, the platform submit operation does the state change. On failure
                // its result is shown and no history is written.
                OperationResult result = OperationServiceHelper.executeOperate("submit", "tcvat_nsrxx",
                        updateList.toArray(new DynamicObject[0]), OperateOption.create());
                if (!result.isSuccess()) {
                    view.showOperationResult(result);
                    return false;
                }
            }
            // History is saved for each accepted row whose trimmed type starts with zzs or qysds.
            // trimToEmpty turns a null type into an empty string, so such a row is skipped. For
            // example, type " zzsybnsr" trims to zzsybnsr and qualifies.
            for(DynamicObject dObj : updateList){
                DynamicObject org = dObj.getDynamicObject("org");
                long orgId = org.getLong("id");
                Date startDate = (Date) dObj.get("skssqq");
                Date endDate = (Date) dObj.get("skssqz");
                String type = dObj.getString("type");
                if(StringUtils.trimToEmpty(type).startsWith("zzs") || StringUtils.trimToEmpty(type).startsWith("qysds")){
                    BaseDataHistoryService.saveBaseDataHistory(orgId, startDate, endDate);
                }
            }
            view.showSuccessNotification(ResManager.loadKDString("提交成功","DeclareUtils_2","taxc-bdtaxr-common"));
            return true;
        }
        view.showTipNotification(ResManager.loadKDString("提交记录不存在，请确认再提交","DeclareUtils_0","taxc-bdtaxr-common"),2000);
        return false;
    }

    /**
     * 批量提交、审核、反审核 申报表
     */
    public static ValidDataResultVo submit(List<Object> pklist, String operationKey, String entryName, List<Long> errorIds, boolean isQueryList) {
        // Generic version for any entity name that reports through ValidDataResultVo instead of a
        // view. errorIds receives ids only for unsubmit rejections in the non-tsc branch, so the
        // caller must pass a list that can be added to.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entryName);
        DynamicObject[] loadResult = BusinessDataServiceHelper.load(pklist.toArray(), mainEntityType);
        List<DynamicObject> updateList = new ArrayList<>();
        String msg = "";
        // Collects one line per rejected row, whereas msg holds only the latest message.
        StringBuilder errorMessage = new StringBuilder();
        if (loadResult != null && loadResult.length >= 1) {
            for (DynamicObject obj : loadResult) {
                String billstatus = obj.getString("billstatus");
                String datatype = obj.getString("datatype");
                String templatetype = obj.getString("templatetype.number");
                boolean adjusted = false;
                //校准逻辑
                if ("jtysbbd_bd".equals(templatetype) || "jtysbbd_jt".equals(templatetype)) {
                    DynamicObject jtysbbd = BusinessDataServiceHelper.loadSingle("itp_accrualdec_than_list",
                            "id,taxsystem,accountsettype,billno,billstatus,org,skssqq,skssqz,templatetype,remarks,entryentity.isadjuest,entryentity,entryentity.seq",
                            new QFilter[]{new QFilter("id", "=", obj.getLong("id"))});
                    // ObjectUtils.isEmpty guards against both a missing record and an empty entry
                    // collection, so get(0) runs only when at least one entry row exists.
                    if (!ObjectUtils.isEmpty(jtysbbd) && !ObjectUtils.isEmpty(jtysbbd.getDynamicObjectCollection("entryentity"))) {
                        String isadjuest = jtysbbd.getDynamicObjectCollection("entryentity").get(0).getString("isadjuest");
                        if ("C".equals(billstatus) && StringUtils.equals(UNAUDIT, operationKey) && "yes".equals(isadjuest)) {
                            adjusted = true;
                        }
                    }

                }

                // Each accepted row is added, and a success entry carrying the bill number and the
                // operation's display text from OperateCodeEnum is passed to
                // OperatorDialogUtils.operateDialog.
                if(operateCondition(entryName,billstatus,operationKey, obj)){
                    updateList.add(obj);
                    String billno = obj.getString("billno");
                    OperatorDialogUtils.operateDialog(templatetype,obj.getDataEntityType().getName(),
                            ResManager.loadKDString(String.format(ResManager.loadKDString("%s","DeclareUtils_16","taxc-bdtaxr-common"), OperateCodeEnum.getByCode(operationKey)),"DeclareUtils_31","taxc-bdtaxr-common"),String.format(ResManager.loadKDString("编码为%1$s的申报表%2$s成功","DeclareUtils_17","taxc-bdtaxr-common"),billno,OperateCodeEnum.getByCode(operationKey)));
                }else{
                    // A rejected row starts with a generic "already submitted" message, which the
                    // first matching specific reason replaces. The checks run in order. For
                    // example, a tsc row being unaudited with declarestatus declaring and status C
                    // was refused by operateCondition and receives the already-declared text.
                    if("tpo_declare_main_tsc".equals(entryName)){
                        String nsrmc = obj.getDynamicObject("org").getString("name");
                        String billno = obj.getString("billno");
                        String declareStatus = obj.getString("declarestatus");
                        String skssqq = DateUtils.format(obj.getDate("skssqq"),"yyyy-MM");
                        msg = String.format(ResManager.loadKDString("%1$s组织%2$s属期申报表已提交审批，请勿重复操作","DeclareUtils_4","taxc-bdtaxr-common"),nsrmc, skssqq);
                        if(StringUtils.equals(UNAUDIT, operationKey)&&("declared".equals(declareStatus) || "declaring".equals(declareStatus)||"submitted".equals(declareStatus)||"importing".equals(declareStatus))){
                            msg = String.format(ResManager.loadKDString("%1$s组织%2$s属期申报表已提交申报，不能反审核","DeclareUtils_5","taxc-bdtaxr-common"),nsrmc, skssqq);
                        } else if (StringUtils.equals(UNAUDIT, operationKey) && ("B".equals(billstatus) || "A".equals(billstatus))) {
                            msg = String.format(ResManager.loadKDString("%1$s组织%2$s属期请先提交审核","DeclareUtils_6","taxc-bdtaxr-common"), nsrmc,skssqq);
                        } else if (StringUtils.equals(UNAUDIT, operationKey) && ("3".equals(datatype))) {
                            msg = String.format(ResManager.loadKDString("%1$s组织%2$s属期：税局下载的申报表不允许反审核","DeclareUtils_14","taxc-bdtaxr-common"), nsrmc,skssqq);
                        } else if(StringUtils.equals(AUDIT, operationKey) && "A".equals(billstatus)){
                            msg = String.format(ResManager.loadKDString("%1$s组织%2$s属期:单据状态必须为已提交才能审核","DeclareUtils_13","taxc-bdtaxr-common"),nsrmc, skssqq);
                        }
                        else if(StringUtils.equals(UNSUBMIT, operationKey) && !"B".equals(billstatus)){
                            msg = String.format(ResManager.loadKDString("%1$s组织%2$s属期:单据状态必须为已提交才能撤销","DeclareUtils_15","taxc-bdtaxr-common"),nsrmc, skssqq);
                        }
                    }else{
                        // Non-tsc entities use the same reason chain without declarestatus, plus
                        // the tsd generated-document case that operateCondition also refuses. A
                        // tsd row with status C, unaudit and generatebusinessdoc true reaches that
                        // last branch unless datatype is 3, in which case the downloaded-report
                        // text is used instead.
                        String nsrmc = obj.getDynamicObject("org").getString("name");
                        Date skssqq = obj.getDate("skssqq");
                        msg = String.format(ResManager.loadKDString("%1$s组织%2$s属期申报表已提交审批，请勿重复操作","DeclareUtils_4","taxc-bdtaxr-common"),
                                nsrmc,DateUtils.format(skssqq,"yyyy-MM"));
                        if(StringUtils.equals(UNAUDIT, operationKey) && ("B".equals(billstatus) || "A".equals(billstatus))){
                            msg = String.format(ResManager.loadKDString("%1$s组织%2$s属期请先提交审核","DeclareUtils_6","taxc-bdtaxr-common"),nsrmc,DateUtils.format(skssqq,"yyyy-MM"));
                        } else if (StringUtils.equals(UNAUDIT, operationKey) && ("3".equals(datatype))) {
                            msg = String.format(ResManager.loadKDString("%1$s组织%2$s属期：税局下载的申报表不允许反审核","DeclareUtils_14","taxc-bdtaxr-common"),nsrmc,DateUtils.format(skssqq,"yyyy-MM"));
                        }else if(StringUtils.equals(AUDIT, operationKey) && "A".equals(billstatus)){
                            msg = String.format(ResManager.loadKDString("%1$s组织%2$s属期:单据状态必须为已提交才能审核","DeclareUtils_13","taxc-bdtaxr-common"),nsrmc,DateUtils.format(skssqq,"yyyy-MM"));
                        }else if(StringUtils.equals(UNSUBMIT, operationKey) && !"B".equals(billstatus)){
                            msg = String.format(ResManager.loadKDString("%1$s组织%2$s属期:单据状态必须为已提交才能撤销","DeclareUtils_15","taxc-bdtaxr-common"),nsrmc,DateUtils.format(skssqq,"yyyy-MM"));
                            errorIds.add(obj.getLong("id"));
                        } else if (entryName.equals("tpo_declare_main_tsd") && "C".equals(billstatus) && StringUtils.equals(UNAUDIT, operationKey) && Boolean.TRUE.equals(obj.getBoolean("generatebusinessdoc"))) {
                            msg = String.format(ResManager.loadKDString("%1$s组织%2$s属期:单据已生成计提单不能反审核", "DeclareUtils_36", "taxc-bdtaxr-common"), nsrmc, DateUtils.format(skssqq, "yyyy-MM"));
                        }
                    }
                    // Every rejected row appends its message, so a batch with two rejected rows
                    // yields two separator-terminated lines.
                    errorMessage.append(msg).append(SEPARATOR);
                    OperatorDialogUtils.operateDialog(templatetype,obj.getDataEntityType().getName(), OperateCodeEnum.getByCode(operationKey),msg);
                }
                // Runs after the gate: a "C" bill with an unaudit key passed operateCondition, so
                // it is taken out of updateList again and only its error line remains.
                if (("jtysbbd_bd".equals(templatetype) || "jtysbbd_jt".equals(templatetype)) && adjusted) {
                    updateList.remove(obj);
                    String nsrmc = obj.getDynamicObject("org").getString("name");
                    Date skssqq = obj.getDate("skssqq");
                    msg = String.format(ResManager.loadKDString("%1$s组织%2$s属期:单据已校准底稿不能反审核", "DeclareUtils_37", "taxc-bdtaxr-common"), nsrmc, DateUtils.format(skssqq, "yyyy-MM"));
                    errorMessage.append(msg).append(SEPARATOR);
                    OperatorDialogUtils.operateDialog(templatetype, obj.getDataEntityType().getName(), OperateCodeEnum.getByCode(operationKey), msg);
                }

            }
            // Ends here with the joined messages and no write when every row was rejected,
            // including rows removed as adjusted.
            if (CollectionUtils.isEmpty(updateList)) {
                return ValidDataResultVo.fail(errorMessage.toString());
            }
            // The workflow lookup uses the given entity. If there is no enabled definition,
            // updateData writes the status directly.
            QFilter billFilter = new QFilter("entrabill", "=", entryName);
            QFilter enableFilter = new QFilter("enable", "=", "enable");
            DynamicObject processdefinition = QueryServiceHelper.queryOne("wf_processdefinition", "id",
                    new QFilter[]{billFilter, enableFilter});
            if (processdefinition == null) {
                updateData(updateList, operationKey);
            } else {
                // 撤销操作在有流程时不执行
                if (!("unsubmit".equalsIgnoreCase(operationKey))) {
                    OperationResult result = OperationServiceHelper.executeOperate(operationKey, entryName,
                            updateList.toArray(new DynamicObject[0]), OperateOption.create());
                    // A failed platform operation returns both the accumulated rejection text and
                    // the operation result. Nothing after this runs, so no message is sent.
                    if (!result.isSuccess()) {
                        return ValidDataResultVo.fail(errorMessage.toString(),result);
                    }
                }
            }
            // The MQ is sent only for the updated rows.
            if (AUDIT.equals(operationKey) || UNAUDIT.equals(operationKey)) {
                refreshElement(updateList.toArray(new DynamicObject[0]), operationKey);
            }
            // When some rows were rejected this still returns fail, but only after the accepted
            // rows were written and messaged. The caller therefore sees fail although some rows
            // changed.
            if (errorMessage.length() > 0) {
                return ValidDataResultVo.fail(errorMessage.toString());
            }
            // On full success the ids of the changed rows are returned with the success text. With
            // a workflow present, unsubmit rows are included even though no operation ran on them.
            List<Object> successPkids = updateList.stream()
                    .map(s -> s.get("id"))
                    .collect(Collectors.toList());
            return ValidDataResultVo.success(ResManager.loadKDString("操作成功","DeclareUtils_7", "taxc-bdtaxr-common"),successPkids);
        } else {
            // isQueryList only chooses the wording: nothing selected in a list, or the report is
            // missing or was reset.
            if(isQueryList){
                msg=ResManager.loadKDString("请先选择要执行的数据","DeclareUtils_3","taxc-bdtaxr-common");
            }else{
                msg=ResManager.loadKDString("报表数据不存在或已被重置,请刷新后再操作","DeclareUtils_12","taxc-bdtaxr-common");
            }
            return ValidDataResultVo.fail(msg);
        }
    }

    /**
     * Decides which status and operation pairs are allowed: A with submit, B with audit, B with
     * unsubmit, and C with unaudit; every other pair is refused. Unaudit is also refused for
     * tpo_declare_main_tsd when generatebusinessdoc is true, and for tpo_declare_main_tsc when
     * declarestatus is declared, declaring, submitted or importing. For example, B with unaudit
     * returns false, while C with unaudit on another entity returns true.
     */
    private static boolean operateCondition(String entryName,String billstatus,String operationKey,DynamicObject mainDataObj){
        if ("A".equals(billstatus) && StringUtils.equals(SUBMIT, operationKey)) {
            return true;
        } else if ("B".equals(billstatus) && StringUtils.equals(AUDIT, operationKey)) {
            return true;
        } else if ("B".equals(billstatus) && StringUtils.equals(UNSUBMIT, operationKey)) {/**判断撤销*/
            return true;
        } else if ("C".equals(billstatus) && StringUtils.equals(UNAUDIT, operationKey)) {
            if(entryName.equals("tpo_declare_main_tsd")){
                if (Boolean.TRUE.equals(mainDataObj.getBoolean("generatebusinessdoc"))){
                    return false;
                }
            }else if(entryName.equals("tpo_declare_main_tsc")){
                if (("declared".equals(mainDataObj.getString("declarestatus")) || "declaring".equals(mainDataObj.getString("declarestatus"))||"submitted".equals(mainDataObj.getString("declarestatus"))||"importing".equals(mainDataObj.getString("declarestatus")) )) {
                    return false;
                }
            }

            return true;
        }
        return false;
    }

    /**
     * 提交申报底稿
     */
    public static boolean submit(IFormView view, List<Object> pklist, String operationKey, String entryName, boolean isQueryList){
        // When called from the tcvat_taxrefund_edit form, the entity is forced to
        // tcvat_tax_refund_apply whatever entryName the caller passed.
        String formId = view.getFormShowParameter().getFormId();
        if("tcvat_taxrefund_edit".equals(formId)){
            entryName = "tcvat_tax_refund_apply";
        }
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entryName);
        DynamicObject[] loadResult = BusinessDataServiceHelper.load(pklist.toArray(),mainEntityType);
        List<DynamicObject> updateList = new ArrayList<>();
        String msg = "";
        StringBuilder errorMessage = new StringBuilder();
        if (loadResult != null && loadResult.length >= 1) {
            for (DynamicObject obj : loadResult) {
                String billstatus = obj.getString("billstatus");
                // 数据类型
                String datatype = null;
                String nsrtype = null;
                datatype = obj.getString("datatype");
                nsrtype = obj.getString("templatetype.number");
                // Uses the same gate as the batch overload. The success entry also carries org_id
                // and uses the form id rather than the entity name.
                if(operateCondition(entryName,billstatus,operationKey, obj)){
                    updateList.add(obj);
                    String billno = obj.getString("billno");
                    long orgId = obj.getLong("org_id");
                    OperatorDialogUtils.operateDialog(nsrtype,view.getFormShowParameter().getFormId(),
                            ResManager.loadKDString(String.format(ResManager.loadKDString("%s","DeclareUtils_16","taxc-bdtaxr-common"), OperateCodeEnum.getByCode(operationKey)),"DeclareUtils_31","taxc-bdtaxr-common"),String.format(ResManager.loadKDString("编码为%1$s的底稿%2$s成功","DeclareUtils_39","taxc-bdtaxr-common"),billno,OperateCodeEnum.getByCode(operationKey)),orgId);
                }else{
                    // For tsc rows the message names the bill number instead of the period, and
                    // only declarestatus declared gets the dedicated unaudit text.
                    if("tpo_declare_main_tsc".equals(entryName)){
                        String nsrmc = obj.getDynamicObject("org").getString("name");
                        String billno = obj.getString("billno");
                        msg = String.format(ResManager.loadKDString("%1$s组织%2$s编号申报表已提交审批，请勿重复操作","DeclareUtils_8","taxc-bdtaxr-common"),nsrmc,billno);
                        if(StringUtils.equals(UNAUDIT, operationKey)&&("declared".equals(obj.getString("declarestatus")))){
                            msg = String.format(ResManager.loadKDString("%1$s组织%2$s编号申报表已申报，不能反审核","DeclareUtils_9","taxc-bdtaxr-common"),nsrmc,billno);
                        } else if (StringUtils.equals(UNAUDIT, operationKey) && ("B".equals(billstatus))) {
                            msg = String.format(ResManager.loadKDString("%1$s组织%2$s编号请先提交审核","DeclareUtils_10","taxc-bdtaxr-common"), nsrmc,billno);
                        }

                    }else{
                        String nsrmc = obj.getDynamicObject("org").getString("name");
                        Date skssqq = obj.getDate("skssqq");
                        msg = String.format(ResManager.loadKDString("%1$s组织%2$s属期已提交审批，请勿重复操作","DeclareUtils_38","taxc-bdtaxr-common"),
                                nsrmc,DateUtils.format(skssqq,"yyyy-MM"));
                        if(StringUtils.equals(UNAUDIT, operationKey)&&("B".equals(billstatus) || "A".equals(billstatus))){
                            msg = String.format(ResManager.loadKDString("%1$s组织%2$s属期请先提交审核","DeclareUtils_6","taxc-bdtaxr-common"),
                                    nsrmc,DateUtils.format(skssqq,"yyyy-MM"));
                        } else if (StringUtils.equals(UNAUDIT, operationKey) && ("3".equals(datatype))) {
                            msg = String.format(ResManager.loadKDString("%1$s组织%2$s属期：税局下载的申报表不允许反审核","DeclareUtils_14","taxc-bdtaxr-common"),
                                    nsrmc,DateUtils.format(skssqq,"yyyy-MM"));
                        }else if(StringUtils.equals(AUDIT, operationKey) && "A".equals(billstatus)){
                            msg = String.format(ResManager.loadKDString("%1$s组织%2$s属期:单据状态必须为已提交才能审核","DeclareUtils_13","taxc-bdtaxr-common"),
                                    nsrmc,DateUtils.format(skssqq,"yyyy-MM"));
                        }else if(StringUtils.equals(UNSUBMIT, operationKey) && !"B".equals(billstatus)){
                            msg = String.format(ResManager.loadKDString("%1$s组织%2$s属期:单据状态必须为已提交才能撤销","DeclareUtils_15","taxc-bdtaxr-common"),
                                    nsrmc,DateUtils.format(skssqq,"yyyy-MM"));
                        } else if (entryName.equals("tpo_declare_main_tsd") && "C".equals(billstatus) && StringUtils.equals(UNAUDIT, operationKey) && Boolean.TRUE.equals(obj.getBoolean("generatebusinessdoc"))) {
                            msg = String.format(ResManager.loadKDString("%1$s组织%2$s属期:单据已生成计提单不能反审核", "DeclareUtils_36", "taxc-bdtaxr-common"), nsrmc, DateUtils.format(skssqq, "yyyy-MM"));
                        }
                    }
                    // Rejection messages go to operateDialog, while the view shows only the last
                    // one, and only when every row was rejected.
                    OperatorDialogUtils.operateDialog(nsrtype,view.getFormShowParameter().getFormId(),OperateCodeEnum.getByCode(operationKey),msg);
                }

            }
            if (CollectionUtils.isEmpty(updateList)) {
                view.showTipNotification(msg,2000);
                return false;
            }

            QFilter billFilter = new QFilter("entrabill", "=", entryName);
            QFilter enableFilter = new QFilter("enable", "=", "enable");
            DynamicObject processdefinition = QueryServiceHelper.queryOne("wf_processdefinition", "id",
                    new QFilter[]{billFilter, enableFilter});
            //数据更新
            if (processdefinition == null) {
                updateData(updateList, operationKey);
            } else {
                // Unlike the batch overload, unsubmit is also sent to the platform operation here
                // when a workflow exists.
                OperationResult result = OperationServiceHelper.executeOperate(operationKey, entryName,
                        updateList.toArray(new DynamicObject[0]), OperateOption.create());
                if (!result.isSuccess()) {
                    view.showOperationResult(result);
                    return false;
                }
            }
            // History is written only after audit here and reads the type from
            // templatetype.number, unlike the first overload, which writes after submit using the
            // type field.
            if(StringUtils.equals(AUDIT, operationKey)){
                for(DynamicObject dObj : updateList){
                    DynamicObject org = dObj.getDynamicObject("org");
                    long orgId = org.getLong("id");
                    Date startDate = (Date) dObj.get("skssqq");
                    Date endDate = (Date) dObj.get("skssqz");
                    String type = dObj.getString("templatetype.number");
                    if(StringUtils.trimToEmpty(type).startsWith("zzs") || StringUtils.trimToEmpty(type).startsWith("qysds")){
                        BaseDataHistoryService.saveBaseDataHistory(orgId, startDate, endDate);
                    }
                }
            }
            view.showSuccessNotification(ResManager.loadKDString("操作成功","DeclareUtils_7","taxc-bdtaxr-common"));
            // MQ is sent after the notification and for the updated rows, as in the batch method.
            if (AUDIT.equals(operationKey) || UNAUDIT.equals(operationKey)) {
                refreshElement(updateList.toArray(new DynamicObject[0]), operationKey);
            }
            return true;
        } else {
            if(isQueryList){
                view.showTipNotification(ResManager.loadKDString("请先选择要执行的数据","DeclareUtils_3","taxc-bdtaxr-common"),2000);
            }else{
                view.showTipNotification(ResManager.loadKDString("报表数据不存在或已被重置,请刷新后再操作","DeclareUtils_12","taxc-bdtaxr-common"),2000);
            }
            return false;
        }

    }

    /**
     * Sends one message per row, with DECLARE as the type name, the operation key, and null as the
     * second argument. Both callers invoke it only after the write has succeeded.
     */
    private static void refreshElement(DynamicObject[] loadResult, String operationKey) {
        for (DynamicObject entity : loadResult) {
            DeclareMQSender.sendMQ(entity, null, DeclareMQType.DECLARE.name(), operationKey);
        }
    }

    /**
     * Writes the status directly when no workflow process exists. Audit sets C, the audit date and
     * the current user as auditor. Submit sets B, and unsubmit sets A. Unaudit sets A, clears
     * auditdate to null and sets auditor to 0. Every row also gets modifier and modifytime, so an
     * unknown key changes only those two fields. All rows are saved in one call.
     */
    private static void updateData(List<DynamicObject> updateList,String operationKey){
        for(DynamicObject obj:updateList){
            if(StringUtils.equals(AUDIT, operationKey)){
                obj.set("billstatus","C");
                obj.set("auditdate", new Date());
                obj.set("auditor", RequestContext.get().getUserId());
            }
            if(StringUtils.equals(SUBMIT, operationKey)){
                obj.set("billstatus","B");
            }
            if(StringUtils.equals(UNSUBMIT, operationKey)){
                obj.set("billstatus","A");
            }
            if(StringUtils.equals(UNAUDIT, operationKey)){
                obj.set("billstatus","A");
                obj.set("auditdate", null);
                obj.set("auditor", 0L);
            }
            obj.set("modifier",RequestContext.get().getUserId());
            obj.set("modifytime",new Date());
        }
        SaveServiceHelper.save(updateList.toArray(new DynamicObject[0]));
    }


    /**
     * @Description:   检查申报表数据是否已无工作流进程
     */
    public static boolean checkDeclareDataInWorkFlowProcessFinished(String businessKey, String operationKey) {
        // 查询业务流程状态
        Map<String, List<BizProcessStatus>> bizProcessStatus = WorkflowServiceHelper.getBizProcessStatus(new String[]{businessKey});
        // Returns true only when the workflow service reports no status entries for the business
        // key; any entry makes it return false.
        if(!EmptyCheckUtils.isEmpty(bizProcessStatus)){
            return false;
        }else{
            return true;
        }
    }

    /**
     * 展示风险内容
     */
    public static void showRiskDialog(String sbbid, IFormView view) {
    	// Opens bdtaxr_declare_risk_view as a modal form, with the given id passed under the
    	// custom parameter sbbid.
    	FormShowParameter param = new FormShowParameter();
        param.setFormId("bdtaxr_declare_risk_view");
        Map<String,Object> customParams = new HashMap<>(4);
        customParams.put("sbbid", sbbid);
        param.setCustomParams(customParams);
        param.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(param);
    }

    /**
     * Both labels are loaded through ResManager, so the text depends on the language in effect
     * when called.
     */
    public static String getRiskContentNormalStr(){
        return ResManager.loadKDString("正常","DeclareUtils_29","taxc-bdtaxr-common");
    }

    public static String getRiskContentAbnormalStr(){
        return ResManager.loadKDString("异常","DeclareUtils_30","taxc-bdtaxr-common");
    }
    /**
     * Maps both ways, from code to label and from label back to code, so one map serves both
     * display and parsing. The labels are resolved once, at class load. The static block must stay
     * below this declaration, because static initializers run in textual order and an earlier
     * block would find the field null.
     */
    public static Map<String,String> RISK_CONTENT_MAP = new HashMap<>(4);

    static {
        RISK_CONTENT_MAP.put("normal",getRiskContentNormalStr());
        RISK_CONTENT_MAP.put("abnormal",getRiskContentAbnormalStr());
        RISK_CONTENT_MAP.put(getRiskContentNormalStr(),"normal");
        RISK_CONTENT_MAP.put(getRiskContentAbnormalStr(),"abnormal");
    }

    /**
     * An existing tcvat_nsrxx row for the same org, period start, period end and type wins, so
     * repeated calls for one period return the same number. Otherwise the type selects the entity
     * whose numbering generates the number. Several VAT types rewrite the generated text, and
     * unknown types return null.
     */
    public static String getBillNo(String orgid, Date startDate, Date endDate, String type) {
        DynamicObject declareMain = getDeclareMain(orgid, startDate, endDate, type);
        if(declareMain!=null) {
            return declareMain.getString("billno");
        }
        switch(type){
            case "qysdsjb":
                return generateDraftNo("tccit_query_report", orgid);
            case "qysds_hdzs_jb":
                return generateDraftNo("tccit_query_report", orgid);
            case "qysdsnb":
                return generateDraftNo("tccit_quarterly_report", orgid);
            case "qysdsnb_fzjg":
                return generateDraftNo("tccit_quarterly_report", orgid);
            case "qysds_hdzs_nb":
                return generateDraftNo("tccit_quarterly_report", orgid);
            case "zzsybnsr":
                return generateDraftNo("tcvat_zzs_declare_list", orgid);
            case "zzsxgmnsr":
                // String.replace swaps every occurrence of VAT, so these VAT types differ only in
                // that marker while sharing the tcvat_zzs_declare_list numbering.
                String billno = generateDraftNo("tcvat_zzs_declare_list", orgid);
                return billno.replace("VAT", "VATSS");
            case "zzsybnsr_ybhz":
                String ybhzBillno = generateDraftNo("tcvat_zzs_declare_list", orgid);
                return ybhzBillno.replace("VAT", "VATSUM");
            case "zzsybnsr_hz_zjg":
                String hzZjgBillno = generateDraftNo("tcvat_zzs_declare_list", orgid);
                return  hzZjgBillno.replace("VAT", "VAT-HZ");
            case "zzsybnsr_yz_zjg":
                String yzZjgBillno = generateDraftNo("tcvat_zzs_declare_list", orgid);
                return  yzZjgBillno.replace("VAT", "VAYSUM-HOYZ");
                case "zzsybnsr_yz_fzjg":
                    String yzFzjgBillno = generateDraftNo("tcvat_zzs_declare_list", orgid);
                return yzFzjgBillno.replace("VAT", "VAYSUM-BOYZ");
            case "zzstz":
                return generateDraftNo("tcvat_wkpsr_query_list", orgid);
            default:
                return null;
        }

    }

    /**
     * Numbering is delegated to DeclareServiceHelper.generateSBBNo for the given entity and org.
     */
    private static String generateDraftNo(String entityName, String orgid) {

        return DeclareServiceHelper.generateSBBNo(entityName,orgid);
    }

    private static DynamicObject getDeclareMain(String orgid, Date startDate, Date endDate, Object type) {
        // orgid must be numeric text, because Long.valueOf throws NumberFormatException on null or
        // non-numeric input. The period dates are matched by equality.
        QFilter orgFilter = new QFilter("org", "=", Long.valueOf(orgid));
        QFilter startFilter = new QFilter("skssqq", "=", startDate);
        QFilter endFilter = new QFilter("skssqz", "=", endDate);
        QFilter typeFilter = new QFilter("type", "=", type);

        // Returns at most one row, or null when none matches, in which case getBillNo falls
        // through to generation.
        return QueryServiceHelper.queryOne("tcvat_nsrxx", "id,billstatus,billno,zerodeclare", new QFilter[]{orgFilter,startFilter,endFilter,typeFilter});
    }
}
