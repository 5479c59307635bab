/*
 * Moves tax declaration records through submit, audit, unsubmit and unaudit, then runs the
 * follow-up work each status change triggers. Each submit overload loads records by primary key
 * and keeps those whose billstatus, declarestatus and datatype allow the requested operation. It
 * then runs the platform operation when an enabled workflow definition exists for the entity;
 * otherwise it writes the new status itself through updateData. After a success it saves base-data
 * history for VAT and income tax types. On audit or unaudit it also sends declaration queue
 * messages and refund messages, while the other static helpers build bill numbers, open
 * declaration and risk forms, and hold a two-way risk label map.
 */
package kd.taxc.bdtaxr.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.BizProcessStatus;
import kd.taxc.bdtaxr.common.constant.DeclareConstant;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.declare.helper.DeclareCustomParamsHelper;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.enums.OperateCodeEnum;
import kd.taxc.bdtaxr.common.enums.TemplateEnum;
import kd.taxc.bdtaxr.common.history.BaseDataHistoryService;
import kd.taxc.bdtaxr.common.mq.DeclareMQMessage;
import kd.taxc.bdtaxr.common.mq.DeclareMQSender;
import kd.taxc.bdtaxr.common.mq.DeclareMQType;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.vo.ValidDataResultVo;

/**
 * Holds no state besides the logger and RISK_CONTENT_MAP, and every method is static.
 */
public class DeclareUtils {
	
	 /**
	  * Operation keys compared with the caller's operationKey and passed as the operation code to
	  * OperationServiceHelper.executeOperate; updateData applies the status change for each of
	  * them.
	  */
	 public static final String AUDIT = "audit";
	 public static final String SUBMIT = "submit";
	 public static final String UNAUDIT = "unaudit";
	 public static final String UNSUBMIT = "unsubmit";
	 
	 private static Log logger = LogFactory.getLog(DeclareUtils.class);

    /**
     * Submit path for tcvat_nsrxx records only, reporting to the view. Only records in billstatus
     * "A" are taken. With no enabled workflow definition they go straight to "C" with auditor and
     * audit date set, so submit also audits in that case; with a workflow, the platform submit
     * operation runs instead. Returns true only after the change succeeded, and then saves rule
     * history for zzs and qysds types.
     */
    public static boolean submit(IFormView view, List<Object> pklist) {
        //根据提交的申报数据主键id，查询出相关提交申报数据
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("tcvat_nsrxx");
        DynamicObject[] loadResult =
            BusinessDataServiceHelper.load(pklist.toArray(), mainEntityType);
        List<DynamicObject> updateList = new ArrayList<>();
        String msg = "";
        // An empty pklist and ids that no longer exist both end here with a two-second tip.
        if (loadResult == null || loadResult.length < 1) {
            view.showTipNotification(ResManager.loadKDString("提交记录不存在，请确认再提交", "DeclareUtils_0", "taxc-bdtaxr-common"), 2000);
            return false;
        }
        for (DynamicObject obj : loadResult) {
            //暂存状态的申报数据才进行提交
            String billstatus = obj.getString("billstatus");
            // For example, three records with statuses A, B, A give an updateList of two; the B
            // record only produces a message.
            if ("A".equals(billstatus)) {
                updateList.add(obj);
            } else {
                String nsrmc = obj.getString("nsrmc");
                Date skssqq = obj.getDate("skssqq");
                // msg is overwritten for each rejected record, so with several rejected ones the
                // text names the last one. It is shown only when no record at all was accepted.
                msg = String.format(ResManager
                    .loadKDString("%1$s组织%2$s属期申报表已提交审批，请勿重复提交", "DeclareUtils_1", "taxc-bdtaxr-common"), nsrmc,
                    DateUtils.format(skssqq, "yyyy-MM"));
            }
        }
        // When at least one record is accepted, the rejected ones are dropped without any notice.
        if (CollectionUtils.isEmpty(updateList)) {
            view.showTipNotification(msg, 2000);
            return false;
        }
        // An enabled workflow definition whose entrabill is this entity decides between a direct
        // save and the platform operation; queryOne gives null when none matches.
        QFilter billFilter = new QFilter("entrabill", "=", "tcvat_nsrxx");
        QFilter enableFilter = new QFilter("enable", "=", "enable");
        DynamicObject processdefinition = QueryServiceHelper.queryOne("wf_processdefinition", "id",
            new QFilter[] {billFilter, enableFilter});
        if (processdefinition == null) {
            for (DynamicObject obj : updateList) {
                obj.set("billstatus", "C");
                obj.set("auditdate", new Date());
                // The current request user is recorded as both auditor and modifier.
                obj.set("auditor", RequestContext.get().getUserId());
                obj.set("modifier", RequestContext.get().getUserId());
                obj.set("modifytime", new Date());
            }
            // All accepted records are written in one batched save.
            SaveServiceHelper.save(updateList.toArray(new DynamicObject[] {}));
        } else {
            //提交申报数据生成提交申报的流程实例
            OperationResult result = OperationServiceHelper.executeOperate(SUBMIT,
                "tcvat_nsrxx", updateList.toArray(new DynamicObject[] {}), OperateOption.create());
            // A failed operation shows the platform's result dialog and skips both history saving
            // and the success tip.
            if (!result.isSuccess()) {
                view.showOperationResult(result);
                return false;
            }
        }
        //提交成功后保存最新规则历史
        for (DynamicObject dObj : updateList) {
            DynamicObject org = dObj.getDynamicObject("org");
            long orgId = org.getLong("id");
            Date startDate = (Date) dObj.get("skssqq");
            Date endDate = (Date) dObj.get("skssqz");
            String type = dObj.getString("type");
            // trimToEmpty makes a null type count as empty, so such a record is skipped instead of
            // throwing.
            if (StringUtils.trimToEmpty(type).startsWith("zzs")
                || StringUtils.trimToEmpty(type).startsWith("qysds")) {
                BaseDataHistoryService.saveBaseDataHistory(orgId, startDate, endDate);
            }
        }
        view.showSuccessNotification(
            ResManager.loadKDString("提交成功", "DeclareUtils_2", "taxc-bdtaxr-common"));
        return true;
    }



    /**
     * 业务单据提交、审核等操作，返回校验结果
     */
    public static ValidDataResultVo submit(List<Object> pklist, String operationKey,
        String entryName, boolean isQueryList) {
        //根据提交的申报数据主键id，查询出相关提交申报数据
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entryName);
        // Service-side counterpart of the view-based generic submit. Instead of notifications it
        // returns a ValidDataResultVo carrying the message, and on success the ids of the
        // processed records. Unlike that overload, it always reads datatype from the record and
        // catches workflow exceptions as a failure. It also picks the operation log dialog by type
        // prefix (zzs or qysds only) rather than by the view's app.
        DynamicObject[] loadResult =
            BusinessDataServiceHelper.load(pklist.toArray(), mainEntityType);
        List<DynamicObject> updateList = new ArrayList<>();
        String msg = "";
        if (loadResult == null || loadResult.length < 1) {
            // isQueryList only picks the wording: nothing selected in a list, versus report data
            // that is gone or was reset.
            if (isQueryList) {
                msg = ResManager.loadKDString("请先选择要执行的数据", "DeclareUtils_3", "taxc-bdtaxr-common");
            } else {
                msg = ResManager.loadKDString("报表数据不存在或已被重置,请刷新后再操作", "DeclareUtils_12", "taxc-bdtaxr-common");
            }
            return ValidDataResultVo.fail(msg);
        }
        for (DynamicObject obj : loadResult) {
            //校验单据状态是否允许当前操作
            String billstatus = obj.getString("billstatus");
            String declareStatus = obj.getString("declarestatus");
            String datatype = obj.getString("datatype");
            logger.info("billstatusdeclarestatusdatatype: " + billstatus + declareStatus + datatype);
            // undoCondition is the single gate. For example, billstatus "B" with operationKey
            // "audit" is accepted, while billstatus "A" with "audit" is not.
            if (undoCondition(billstatus, operationKey, datatype, declareStatus)) {
                updateList.add(obj);
                String billno = obj.getString("billno");
                String nsrtype = obj.getString("type");
                logger.info("billstatusdeclarestatusdatatype: " + billstatus + declareStatus + datatype);
                // The log entry is written here for each accepted record, before the refund check
                // and the status change run. Records whose type starts with neither prefix get no
                // log entry.
                if (StringUtils.trimToEmpty(nsrtype).startsWith("zzs")) {
					OperatorDialogUtils.operateDialog("zzs",
							TemplateEnum.getEnumByDeclareType(nsrtype).getDeclarePage(),
							ResManager.loadKDString(String.format(ResManager.loadKDString("%s", "DeclareUtils_16", "taxc-bdtaxr-common"), OperateCodeEnum.getByCode(operationKey)), "DeclareUtils_31", "taxc-bdtaxr-common"),
							String.format(ResManager.loadKDString("编码为%1$s的申报表%2$s成功","DeclareUtils_17", "taxc-bdtaxr-common"), billno, OperateCodeEnum.getByCode(operationKey)));
                } else if (StringUtils.trimToEmpty(nsrtype).startsWith("qysds")) {
					OperatorDialogUtils.operateDialog("qysds",
							TemplateEnum.getEnumByDeclareType(nsrtype).getDeclarePage(),
							ResManager.loadKDString(String.format(ResManager.loadKDString("%s", "DeclareUtils_16", "taxc-bdtaxr-common"), OperateCodeEnum.getByCode(operationKey)), "DeclareUtils_31", "taxc-bdtaxr-common"),
							String.format(ResManager.loadKDString("编码为%1$s的申报表%2$s成功", "DeclareUtils_17", "taxc-bdtaxr-common"), billno, OperateCodeEnum.getByCode(operationKey)));
                }
            } else {
                String nsrmc = obj.getDynamicObject("org").getString("name");
                // tcret_declare_main records are named in messages by bill number; other entities
                // use org name and the yyyy-MM start of the period, built by undoMsg.
                if ("tcret_declare_main".equals(entryName)) {
                    String billno = obj.getString("billno");
                    msg = String.format(ResManager.loadKDString(
                        "%1$s组织%2$s编号申报表已提交审批，请勿重复操作", "DeclareUtils_8", "taxc-bdtaxr-common"),
                        nsrmc, billno);
                    // The declared check comes first, so an unaudit of a declared record gets the
                    // declared message even when its billstatus is also "B".
                    if (StringUtils.equals(UNAUDIT, operationKey) && "declared".equals(declareStatus)) {
                        msg = String.format(ResManager
                            .loadKDString("%1$s组织%2$s编号申报表已申报，不能反审核", "DeclareUtils_9",
                                "taxc-bdtaxr-common"), nsrmc, billno);
                    } else if (StringUtils.equals(UNAUDIT, operationKey) && "B".equals(billstatus)) {
                        msg = String.format(ResManager
                            .loadKDString("%1$s组织%2$s编号请先提交审核", "DeclareUtils_10", "taxc-bdtaxr-common"),
                            nsrmc, billno);
                    }
                    logger.info("billstatusdeclarestatusdatatype: " + billstatus + declareStatus + datatype);
                } else {
                	Date skssqq = obj.getDate("skssqq");
                	// The period shown is skssqq formatted as yyyy-MM.
                	msg = undoMsg(billstatus, operationKey, datatype, declareStatus, nsrmc, DateUtils.format(skssqq, "yyyy-MM"));    
                }
            }
        }
        logger.info("updateList:" + updateList.toString());
        // As in the view overload, msg carries only the last rejected record's text.
        if (CollectionUtils.isEmpty(updateList)) {
            return ValidDataResultVo.fail(msg);
        }
        // Only the accepted records are checked; a rejected record is not unaudited anyway.
        StringBuilder builderstr = checkTaxRefundApply(updateList.toArray(new DynamicObject[] {}), operationKey);
        if (StringUtil.isNotBlank(builderstr)) {
            return ValidDataResultVo.fail(builderstr.toString());
        }
        QFilter billFilter = new QFilter("entrabill", "=", entryName);
        QFilter enableFilter = new QFilter("enable", "=", "enable");
        DynamicObject processdefinition = QueryServiceHelper.queryOne("wf_processdefinition", "id",
            new QFilter[] {billFilter, enableFilter});
        if (null != processdefinition) {
            // An exception from the workflow operation is logged and fails the call.
            try {
                //启用工作流时执行对应操作
                OperationResult result = OperationServiceHelper.executeOperate(operationKey, entryName,
                    updateList.toArray(new DynamicObject[] {}), OperateOption.create());
                // Logs the result together with operation key and entity, so each workflow call
                // can be traced.
                logger.info("DeclareUtils中工作流返回结果为：{},{},{}", result, operationKey, entryName);
                if (!result.isSuccess()) {
                    // The full OperationResult travels with the failure message.
                    return ValidDataResultVo.fail(result.getMessage(), result);
                }
            } catch (Exception e) {
                logger.error(String.format("workflowError:%s", e.getMessage()));
                // The exception message becomes the failure text; the log keeps only the message,
                // not the stack trace.
                return ValidDataResultVo.fail(e.getMessage());
            } 
        } else {
            updateData(updateList, operationKey);
        }
        // Same mirroring to tcvat_nsrxx as in the view-based overload.
        if ("tcvat_prepay_declare_bill".equals(entryName)) {
        	MainEntityType mainEntity = EntityMetadataCache.getDataEntityType("tcvat_nsrxx");
        	
        	// tcvat_nsrxx rows are loaded with the same ids as the prepay bills. Whatever load
        	// returns for those ids gets the same status change through updateData, even when a
        	// workflow ran the prepay operation itself.
        	List<Long> ids = updateList.stream().map(u -> u.getLong("id")).collect(Collectors.toList());
        	DynamicObject[] mainData = BusinessDataServiceHelper.load(ids.toArray(), mainEntity);
        	updateData(Arrays.asList(mainData), operationKey);
		}
        
        //保存最新的规则历史
        saveRuleHistory(operationKey, entryName, updateList.toArray(new DynamicObject[] {}));
        // Messages and refund generation cover only the records in updateList.
        if (AUDIT.equals(operationKey) || UNAUDIT.equals(operationKey)) {
            //发送申报消息
            refreshElement(updateList.toArray(new DynamicObject[] {}), operationKey);
            //生成退税申请表
            createTaxRefund(updateList.toArray(new DynamicObject[] {}), operationKey);
        }
        List<Object> successPkids = updateList.stream()
            .map(s -> s.get("id")).collect(Collectors.toList());
        // successPkids lists only the accepted records, so it shows which entries of pklist were
        // processed.
        return ValidDataResultVo.success(
            ResManager.loadKDString("操作成功", "DeclareUtils_7", "taxc-bdtaxr-common"), successPkids);
    }

    /**
     * Returns an empty builder for any operation except unaudit, so only unaudit can be blocked
     * here. Each blocked record adds its billno, the message and a CRLF, giving one line per
     * record; StringUtil.isNotBlank on the result decides whether the caller stops.
     */
    private static StringBuilder checkTaxRefundApply(DynamicObject[] loadResult,
        String operationKey) {
        //存在留抵退税申请表时不允许反审核
        StringBuilder builderstr = new StringBuilder();
        if (!UNAUDIT.equals(operationKey)) {
            return builderstr;
        }
        for (DynamicObject entity : loadResult) {
            String entityType = entity.getString("type");
            // Only the four general-taxpayer types in ybnsrAndZjg are looked up, each bounded by
            // its own org id and period.
            if (ybnsrAndZjg(entityType)) {
                DynamicObject taxRefundApply =
                    queryTaxRefundApply(entity.getDynamicObject("org").getLong("id"),
                        entity.getDate("skssqq"), entity.getDate("skssqz"));
                // The mere presence of an application blocks the record; its loaded billstatus and
                // entry fields are not examined here.
                if (null != taxRefundApply) {
                    builderstr.append(entity.getString("billno"))
                        .append(ResManager.loadKDString(":存在留抵退税申请表\r\n", "DeclareUtils_28",
                            "taxc-bdtaxr-common"));
                }
            }
        }
        return builderstr;

    }

    /**
     * 生成退税申请表
     * 
     * @param loadResult
     * @param operationKey
     */
    public static void createTaxRefund(DynamicObject[] loadResult, String operationKey) {
        // Only types listed under "zzs" in TemplateTypeConstant's type map publish a message;
        // other types are skipped.
        for (DynamicObject entity : loadResult) {
            String entityType = entity.getString("type");
            if (Arrays.asList(TemplateTypeConstant.getTypeMap().get("zzs")).contains(entityType)) {
            	// The period is widened to whole months. For example, a record running from the
            	// 15th of one month to the 10th of a later month is sent with the 1st of the first
            	// month and the last day of the last.
            	DeclareMQMessage message = DeclareMQSender.buildMessage(entity,
                        DateUtils.getFirstDateOfMonth(entity.getDate("skssqq")),
                        DateUtils.getLastDateOfMonth(entity.getDate("skssqz")), DeclareMQType.DECLARE.name(), operationKey);
                // The message is serialized to JSON and sent to the refund queue topic; nothing
                // comes back to the caller.
                DeclareMQSender.send("taxc.tcvat.formplugin.taxrefund", JsonUtil.toJson(message));
            }
        }
    }

    /**
     * Exact matches only, so types such as zzsxgmnsr or zzsybnsr_yz_fzjg fall outside the refund
     * check.
     */
    private static boolean ybnsrAndZjg(String entityType) {
        return "zzsybnsr".equals(entityType) || "zzsybnsr_ybhz".equals(entityType)
            || "zzsybnsr_yz_zjg".equals(entityType) || "zzsybnsr_hz_zjg".equals(entityType);
    }

    public static DynamicObject queryTaxRefundApply(Long orgid, Date skssqq, Date skssqz) {
        // Matches applications of type tcvat_taxrefund for the org whose period lies within skssqq
        // and skssqz, inclusive at both ends. loadSingle fetches billstatus and the entry rows
        // with their bljd field.
        QFilter filter = new QFilter("org", "=", orgid).and("skssqq", ">=", skssqq)
            .and("skssqz", "<=", skssqz).and("type", "=", "tcvat_taxrefund");
        return BusinessDataServiceHelper.loadSingle("tcvat_tax_refund_apply",
            "billstatus,entryentity,entryentity.bljd", new QFilter[] {filter});
    }

    /**
     * 审核后保存规则历史，排除 tcvat_prepay_declare_bill 与 tcret_declare_main 的数据
     * 
     * @param operationKey
     * @param entryName
     * @param updateList
     */
    public static void saveRuleHistory(String operationKey, String entryName,
        DynamicObject[] updateList) {
        // Same rule as the inline block in the view-based generic submit. The first submit
        // overload saves history on submit instead, and without this entity filter.
        if (StringUtils.equals(AUDIT, operationKey)
            && !"tcvat_prepay_declare_bill".equals(entryName)
            && !"tcret_declare_main".equals(entryName)) {
            for (DynamicObject dObj : updateList) {
                DynamicObject org = dObj.getDynamicObject("org");
                long orgId = org.getLong("id");
                Date startDate = (Date) dObj.get("skssqq");
                Date endDate = (Date) dObj.get("skssqz");
                String type = dObj.getString("type");
                // A null or blank type becomes "" after trimming and is skipped.
                if (StringUtils.trimToEmpty(type).startsWith("zzs")
                    || StringUtils.trimToEmpty(type).startsWith("qysds")) {
                    BaseDataHistoryService.saveBaseDataHistory(orgId, startDate, endDate);
                }
            }
        }
    }



    /**
     * Accepted combinations are A with submit, B with audit and B with unsubmit. C with unaudit is
     * accepted only when datatype is not "3" and declarestatus is editing or declarefailed. For
     * example, billstatus "C", datatype "1", declarestatus "declared" with unaudit returns false,
     * as does any operationKey outside the four constants.
     */
    private static boolean undoCondition(String billstatus, String operationKey, String datatype,
        String declareStatus) {
        
        boolean declareCondition = "C".equals(billstatus) && !"3".equals(datatype)
            && StringUtils.equals(UNAUDIT, operationKey) && ("editing".equals(declareStatus)
                || "declarefailed".equals(declareStatus));
        // 提交 // A 允许提交
        if ("A".equals(billstatus) && StringUtils.equals(SUBMIT, operationKey)
            // 审核 // B 允许审批
            || "B".equals(billstatus) && StringUtils.equals(AUDIT, operationKey) 
            // 反提交
            || "B".equals(billstatus) && StringUtils.equals(UNSUBMIT, operationKey) 
            // 已审核且未申报的非税局下载数据允许反审核
            || declareCondition) {
            return true;
        }
        return false;
    }


    /**
     * Picks the rejection text for a record that undoCondition refused; the first matching branch
     * wins, and the generic already-submitted text is the fallback. For example, billstatus "C",
     * datatype "3" and declarestatus "declared" with unaudit hits the declared branch rather than
     * the datatype branch, which is checked later. A submit on a "B" record gets the fallback.
     */
    private static String undoMsg(String billstatus, String operationKey, String datatype,
        String declareStatus, String nsrmc, String skssqq) {
    	logger.info("billstatusdeclarestatusdatatype: " + billstatus + declareStatus + datatype);
        String msg = String.format(ResManager.loadKDString(
            "%1$s组织%2$s属期申报表已提交审批，请勿重复操作", "DeclareUtils_4", "taxc-bdtaxr-common"), nsrmc, skssqq);
        if (StringUtils.equals(UNAUDIT, operationKey) && ("declared".equals(declareStatus)
            || "declaring".equals(declareStatus) || "submitted".equals(declareStatus)
            || "importing".equals(declareStatus))) {
            msg = String.format(
                ResManager.loadKDString("%1$s组织%2$s属期申报表已提交申报，不能反审核", "DeclareUtils_5",
                    "taxc-bdtaxr-common"),
                nsrmc, skssqq);
        } else if (StringUtils.equals(UNAUDIT, operationKey)
            && ("B".equals(billstatus) || "A".equals(billstatus))) {
            msg = String.format(
                ResManager.loadKDString("%1$s组织%2$s属期请先提交审核", "DeclareUtils_6", "taxc-bdtaxr-common"),
                nsrmc, skssqq);
        } else if (StringUtils.equals(UNAUDIT, operationKey) && ("3".equals(datatype))) {
            msg = String.format(ResManager.loadKDString(
                "%1$s组织%2$s属期：税局下载的申报表不允许反审核", "DeclareUtils_14", "taxc-bdtaxr-common"),
                nsrmc, skssqq);
        } else if (StringUtils.equals(AUDIT, operationKey)
            && ("A".equals(billstatus))) {
            msg = String.format(
                ResManager.loadKDString("%1$s组织%2$s属期:单据状态必须为已提交才能审核", "DeclareUtils_13",
                    "taxc-bdtaxr-common"),
                nsrmc, skssqq);
        } else if (StringUtils.equals(UNSUBMIT, operationKey)
            && (!"B".equals(billstatus))) {
            msg = String.format(ResManager.loadKDString(
                "%1$s组织%2$s属期:单据状态必须为已提交才能撤销", "DeclareUtils_15", "taxc-bdtaxr-common"),
                nsrmc, skssqq);
        }
        return msg;
    }

    /**
     * 业务单据提交、审核等操作，结果在页面上提示
     */
    public static boolean submit(IFormView view, List<Object> pklist, String operationKey,
        String entryName, boolean isQueryList) {
        //根据提交的申报数据主键id，查询出相关提交申报数据
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entryName);
        // View-facing version of the generic submit. Rejection texts and the outcome go to
        // notifications, and the return value only says whether the operation went through.
        DynamicObject[] loadResult =
            BusinessDataServiceHelper.load(pklist.toArray(), mainEntityType);
        List<DynamicObject> updateList = new ArrayList<>();
        String msg = "";
        if (loadResult == null || loadResult.length < 1) {
            if (isQueryList) {
                view.showTipNotification(
                    ResManager.loadKDString("请先选择要执行的数据", "DeclareUtils_3", "taxc-bdtaxr-common"), 2000);
            } else {
                view.showTipNotification(ResManager
                    .loadKDString("报表数据不存在或已被重置,请刷新后再操作", "DeclareUtils_12", "taxc-bdtaxr-common"), 2000);
            }
            return false;
        }
        for (DynamicObject obj : loadResult) {
            //校验单据状态是否允许当前操作
            String billstatus = obj.getString("billstatus");
            String declareStatus = obj.getString("declarestatus");
            String datatype = null;
            // Prepay bills are treated as datatype "1", so the datatype rule in undoCondition
            // never blocks their unaudit.
            if ("tcvat_prepay_declare_bill".equals(entryName)) {
                datatype = "1";
            } else {
                datatype = obj.getString("datatype");
            }
            if (undoCondition(billstatus, operationKey, datatype, declareStatus)) {
                updateList.add(obj);
                String billno = obj.getString("billno");
                // The log entry uses the app and form of the view that started the operation, with
                // the app resolved through DevprotalBizAppUtil.getTaxcAppByNumber.
                String appId = view.getFormShowParameter().getAppId();
                String entityName = view.getFormShowParameter().getFormId();
                String operateName = ResManager.loadKDString(
                    String.format(
                        ResManager.loadKDString("%s", "DeclareUtils_16",
                            "taxc-bdtaxr-common"),
                        OperateCodeEnum.getByCode(operationKey)),
                    "DeclareUtils_31", "taxc-bdtaxr-common");
                String operateDescription = String.format(ResManager
                    .loadKDString("编码为%1$s的申报表%2$s成功", "DeclareUtils_17", "taxc-bdtaxr-common"), billno,
                    OperateCodeEnum.getByCode(operationKey));
                OperatorDialogUtils.operateDialogByAppid(
                    DevprotalBizAppUtil.getTaxcAppByNumber(appId), entityName, operateName,
                    operateDescription);
            } else {
                String nsrmc = obj.getDynamicObject("org").getString("name");
                if ("tcret_declare_main".equals(entryName)) {
                    String billno = obj.getString("billno");
                    msg = String.format(ResManager.loadKDString(
                        "%1$s组织%2$s编号申报表已提交审批，请勿重复操作", "DeclareUtils_8", "taxc-bdtaxr-common"),
                        nsrmc, billno);
                    if (StringUtils.equals(UNAUDIT, operationKey) && "declared".equals(declareStatus)) {
                        msg = String.format(ResManager
                            .loadKDString("%1$s组织%2$s编号申报表已申报，不能反审核", "DeclareUtils_9",
                                "taxc-bdtaxr-common"), nsrmc, billno);
                    } else if (StringUtils.equals(UNAUDIT, operationKey) && "B".equals(billstatus)) {
                        msg = String.format(ResManager
                            .loadKDString("%1$s组织%2$s编号请先提交审核", "DeclareUtils_10", "taxc-bdtaxr-common"),
                            nsrmc, billno);
                    }
                } else if ("tcvat_wkpsr_query_list".equals(entryName)) {
                    if (StringUtils.equals(UNAUDIT, operationKey)
                            && ("B".equals(billstatus) || "A".equals(billstatus))) {
                        msg = ResManager.loadKDString(
                            "仅支持对已审核的单据进行反审核。",
                            "DeclareUtils_32", "taxc-bdtaxr-common");
                    } else if (StringUtils.equals(SUBMIT, operationKey)
                            && ("B".equals(billstatus) || "C".equals(billstatus))) {
                        msg = ResManager.loadKDString(
                            "仅暂存单据方可提交。",
                            "DeclareUtils_33", "taxc-bdtaxr-common");
                    } else if (StringUtils.equals(AUDIT, operationKey)
                            && ("A".equals(billstatus) || "C".equals(billstatus))) {
                        msg = ResManager.loadKDString(
                            "仅支持对已提交的单据进行审核。",
                            "DeclareUtils_34", "taxc-bdtaxr-common");
                    } else if (StringUtils.equals(UNSUBMIT, operationKey) && !"B".equals(billstatus)) {
                        msg = ResManager.loadKDString(
                            "仅支持对已提交的单据进行撤销。",
                            "DeclareUtils_35", "taxc-bdtaxr-common");
                    }
                } 
                else {
                	Date skssqq = obj.getDate("skssqq");
                	msg = undoMsg(billstatus, operationKey, datatype, declareStatus, nsrmc, DateUtils.format(skssqq, "yyyy-MM"));
                }
            }
        }
        if (CollectionUtils.isEmpty(updateList)) {
            // Rejections here use an error notification, unlike the tip used for missing records
            // above.
            view.showErrorNotification(msg);
            return false;
        }
        // A refund check failure stops before any status change, so no record is modified.
        StringBuilder builderstr = checkTaxRefundApply(updateList.toArray(new DynamicObject[] {}), operationKey);
        if (StringUtil.isNotBlank(builderstr)) {
            view.showErrorNotification(builderstr.toString());
            return false;
        }
        QFilter billFilter = new QFilter("entrabill", "=", entryName);
        QFilter enableFilter = new QFilter("enable", "=", "enable");
        DynamicObject processdefinition = QueryServiceHelper.queryOne("wf_processdefinition", "id",
            new QFilter[] {billFilter, enableFilter});
        // Unlike the ValidDataResultVo overload, exceptions from executeOperate are not caught
        // here and reach the caller.
        if (processdefinition == null) {
            //未启用工作流时直接更新单据状态
            updateData(updateList, operationKey);
        } else {
            //启用工作流时执行对应操作
            OperationResult result = OperationServiceHelper.executeOperate(operationKey, entryName,
                updateList.toArray(new DynamicObject[] {}), OperateOption.create());
            if (!result.isSuccess()) {
                view.showOperationResult(result);
                return false;
            }

        }
        // Mirrors the status change to tcvat_nsrxx rows with the same ids, as in the other
        // overload.
        if ("tcvat_prepay_declare_bill".equals(entryName)) {
        	MainEntityType mainEntity = EntityMetadataCache.getDataEntityType("tcvat_nsrxx");
        	
        	List<Long> ids = updateList.stream().map(u -> u.getLong("id")).collect(Collectors.toList());
        	DynamicObject[] mainData = BusinessDataServiceHelper.load(ids.toArray(), mainEntity);
        	updateData(Arrays.asList(mainData), operationKey);
		}
        //审核成功后保存最新规则历史
        if (StringUtils.equals(AUDIT, operationKey)
                && !"tcvat_prepay_declare_bill".equals(entryName)
                && !"tcret_declare_main".equals(entryName)) {
            for (DynamicObject dObj : updateList) {
                DynamicObject org = dObj.getDynamicObject("org");
                long orgId = org.getLong("id");
                Date startDate = (Date) dObj.get("skssqq");
                Date endDate = (Date) dObj.get("skssqz");
                String type = dObj.getString("type");
                if (StringUtils.trimToEmpty(type).startsWith("zzs")
                        || StringUtils.trimToEmpty(type).startsWith("qysds")) {
                    BaseDataHistoryService.saveBaseDataHistory(orgId, startDate, endDate);
                }
            }
        }

        // tcvat_wkpsr_query_list gets per-operation success text, and an operation key outside the
        // four constants shows no success notification at all.
        if ("tcvat_wkpsr_query_list".equals(entryName)) {
            if (StringUtils.equals(UNAUDIT, operationKey)) {
                view.showSuccessNotification(
                        ResManager.loadKDString("反审核成功。", "DeclareUtils_24", "taxc-bdtaxr-common"));
            } else if (StringUtils.equals(SUBMIT, operationKey)) {
                view.showSuccessNotification(
                        ResManager.loadKDString("提交成功。", "DeclareUtils_25", "taxc-bdtaxr-common"));
            } else if (StringUtils.equals(AUDIT, operationKey)) {
                view.showSuccessNotification(
                        ResManager.loadKDString("审核成功。", "DeclareUtils_26", "taxc-bdtaxr-common"));
            } else if (StringUtils.equals(UNSUBMIT, operationKey)) {
                view.showSuccessNotification(
                        ResManager.loadKDString("撤销成功。", "DeclareUtils_27", "taxc-bdtaxr-common"));
            }
        } else {
            view.showSuccessNotification(
                    ResManager.loadKDString("操作成功", "DeclareUtils_7", "taxc-bdtaxr-common"));
        }
        //发送申报消息
        if (AUDIT.equals(operationKey) || UNAUDIT.equals(operationKey)) {
            // Queue messages and refund messages are sent only for audit and unaudit, after the
            // success notice has been shown.
            refreshElement(updateList.toArray(new DynamicObject[] {}), operationKey);
            //生成退税申请表
            createTaxRefund(updateList.toArray(new DynamicObject[] {}), operationKey);
        }

        return true;
    }


    /**
     * 发送申报消息
     * 
     * @param loadResult
     * @param operationKey
     */
    private static void refreshElement(DynamicObject[] loadResult,
        String operationKey) {
        // ccxws records also send their tcret_ccxws_zb_hb rows whose sbbid equals the record id,
        // loaded with every field of that entity. Every other type sends the record alone, with a
        // null detail list.
        for (DynamicObject entity : loadResult) {
            String entityType = entity.getString("type");
            if ("ccxws".equals(entityType)) {
            	String sbbid = entity.getString("id");
            	DynamicObject[] zbList = BusinessDataServiceHelper.load("tcret_ccxws_zb_hb", MetadataUtil.getAllFieldString("tcret_ccxws_zb_hb"), new QFilter[] {new QFilter("sbbid","=",sbbid)});
                DeclareMQSender.sendTcretMQ(entity, zbList, DeclareMQType.DECLARE.name(), operationKey);
            } else {
                DeclareMQSender.sendMQ(entity, null, DeclareMQType.DECLARE.name(), operationKey);
            }
        }
    }

    /**
     * 更新数据
     * 
     * @param updateList
     * @param operationKey
     */
    private static void updateData(List<DynamicObject> updateList, String operationKey) {
        // Audit sets C with auditor and date, submit sets B, unsubmit sets A, and unaudit sets A
        // with the audit date cleared and the auditor reset to 0. Modifier and modify time are set
        // for every record whatever the key, so an unknown key still saves with only those two
        // fields changed. Every record goes to the database in a single save call.
        for (DynamicObject obj : updateList) {
            if (StringUtils.equals(AUDIT, operationKey)) {
                obj.set("billstatus", "C");
                obj.set("auditdate", new Date());
                obj.set("auditor", RequestContext.get().getUserId());
            }
            if (StringUtils.equals(SUBMIT, operationKey)) {
                obj.set("billstatus", "B");
            }
            if (StringUtils.equals(UNSUBMIT, operationKey)) {
                obj.set("billstatus", "A");
            }
            if (StringUtils.equals(UNAUDIT, operationKey)) {
                obj.set("billstatus", "A");
                obj.set("auditdate", null);
                obj.set("auditor", 0L);
            }
            obj.set("modifier", RequestContext.get().getUserId());
            obj.set("modifytime", new Date());
        }
        SaveServiceHelper.save(updateList.toArray(new DynamicObject[] {}));
    }


    /**
     * Returns true when the workflow service reports no process status for businessKey, as judged
     * by EmptyCheckUtils.isEmpty; operationKey plays no part in the result.
     */
    public static boolean checkDeclareDataInWorkFlowProcessFinished(String businessKey, String operationKey) {
        Map<String, List<BizProcessStatus>> bizProcessStatus = WorkflowServiceHelper.getBizProcessStatus(new String[]{businessKey});
        if (EmptyCheckUtils.isEmpty(bizProcessStatus)) {
            return true;
        }
        return false;
    }
    
    /**
     * Opens bdtaxr_declare_risk_view as a modal dialog, with the declaration id passed as custom
     * param "sbbid".
     */
    public static void showRiskDialog(String sbbid, IFormView view) {
        FormShowParameter param=new FormShowParameter();
        param.setFormId("bdtaxr_declare_risk_view");
        Map<String,Object> customParams=new HashMap<>(4);
        customParams.put("sbbid",sbbid);
        param.setCustomParams(customParams);
        param.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(param);
    }
	
    /**
     * 风险检测结果常量
     */ 
	public static String getRiskContentNormalStr() {
		// Resolved through ResManager on each call, so the label follows the current language.
		return ResManager.loadKDString("正常", "DeclareUtils_29", "taxc-bdtaxr-common");
	}
	public static String getRiskContentAbnormalStr() {
		return ResManager.loadKDString("异常", "DeclareUtils_30", "taxc-bdtaxr-common");
	}
    /**
     * Maps both ways in one map: "normal" and "abnormal" to their display labels, and each label
     * back to its code. The labels are captured once when the class is initialized. This field
     * initializer runs before the static block below, so the map exists when the block fills it.
     */
    public static Map<String,String> RISK_CONTENT_MAP= new HashMap<>(4);

    static {
        RISK_CONTENT_MAP.put("normal", getRiskContentNormalStr());
        RISK_CONTENT_MAP.put("abnormal", getRiskContentAbnormalStr());
        RISK_CONTENT_MAP.put(getRiskContentNormalStr(), "normal");
        RISK_CONTENT_MAP.put(getRiskContentAbnormalStr(), "abnormal");
    }

	/**
	 * An existing tcvat_nsrxx record with the same org, the exact same period and the same type
	 * supplies its billno. Otherwise a draft number is generated from the entity chosen by type.
	 * Several VAT variants take tcvat_zzs_declare_list's number and then rewrite it: for zzsxgmnsr
	 * every "VAT" becomes "VATSS", and a number without "VAT" stays as generated. Unlisted types
	 * with no existing record return null.
	 */
	public static String getBillNo(String orgid, Date startDate, Date endDate, String type) {
		DynamicObject declareMain = getDeclareMain(orgid, startDate, endDate, type);
		if (declareMain != null) {
			return declareMain.getString("billno");
		}
		String billno;
        switch (type) {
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
			case "zzsybnsr": //一般纳税人
				return generateDraftNo("tcvat_zzs_declare_list", orgid);
			case "zzsxgmnsr": //小规模纳税人
				 billno = generateDraftNo("tcvat_zzs_declare_list", orgid);
				 return billno.replace("VAT", "VATSS");
			case "zzsybnsr_ybhz":
				 billno = generateDraftNo("tcvat_zzs_declare_list", orgid);
				 return billno.replace("VAT", "VATSUM");
			case "zzsybnsr_hz_zjg":
				 billno = generateDraftNo("tcvat_zzs_declare_list", orgid);
				 return billno.replace("VAT", "VAT-HZ");
			case "zzsybnsr_yz_zjg":
				 billno =  generateDraftNo("tcvat_zzs_declare_list", orgid);
				 return billno.replace("VAT", "VAYSUM-HOYZ");
			case "zzsybnsr_yz_fzjg":
				 billno =  generateDraftNo("tcvat_zzs_declare_list", orgid);
				 return billno.replace("VAT", "VAYSUM-BOYZ");
			case "zzstz":
				return generateDraftNo("tcvat_wkpsr_query_list", orgid);
			default:
				return null;
		}
	}

	private static String generateDraftNo(String entityName, String orgid) {
		return DeclareServiceHelper.generateSBBNo(entityName, null, orgid);
	}

	private static DynamicObject getDeclareMain(String orgid, Date startDate, Date endDate, Object type) {
		// Long.valueOf needs orgid as a decimal number string and throws NumberFormatException on
		// anything else. Both period ends are matched by equality, not by overlap.
		QFilter orgFilter = new QFilter("org", "=", Long.valueOf(orgid));
		QFilter startFilter = new QFilter("skssqq", "=", startDate);
		QFilter endFilter = new QFilter("skssqz", "=", endDate);
		QFilter typeFilter = new QFilter("type", "=", type);
		return QueryServiceHelper.queryOne("tcvat_nsrxx", "id,billstatus,billno,zerodeclare", new QFilter[]{orgFilter, startFilter, endFilter, typeFilter});
	}

	/**
	 * Chooses between the editable declare page, the read-only show page and the import edit page.
	 * For ccxws, a record that is not declared and not datatype "2" opens the declare page;
	 * datatype "2" with billstatus A opens the import editor. Everything else, including a
	 * declared record or a datatype "2" record outside A, opens the show page with a caption.
	 * Other types open the show page only when declared, and then declaration request data is
	 * added to customParams.
	 */
	public static void showDeclarePage(String type, Map<String, Object> customParams, String declarestatus, DynamicObject object, IFormView view) {
		FormShowParameter param = new FormShowParameter();
		TemplateEnum templateEnum = TemplateEnum.getEnumByDeclareType(type);
		// A null object gives null datatype and billstatus, which for ccxws lets a non-declared
		// status open the declare page.
		String datatype = object != null ? object.getString("datatype") : null;
		String billstatus = object != null ? object.getString("billstatus") : null;
		if ("ccxws".equals(type)) {
			if (!"declared".equals(declarestatus) && !"2".equals(datatype)) {
				param.setFormId(templateEnum.getDeclarePage());
			} else if ("2".equals(datatype) && "A".equals(billstatus)) {//导入且暂存的数据打开导入编辑页面
				param.setFormId("tcret_declare_import_edit");
			} else {
				param.setFormId(templateEnum.getDeclareShowPage());
				param.setCaption(TemplateTypeConstant.getNsrtypemap().get(type) + DeclareConstant.getDeclaredDatdCn());
			}
		} else {
			if ("declared".equals(declarestatus)) {
				param.setFormId(templateEnum.getDeclareShowPage());
				param.setCaption(TemplateTypeConstant.getNsrtypemap().get(type) + DeclareConstant.getDeclaredDatdCn());
				DeclareCustomParamsHelper.setDeclareRequestData(object, customParams);
			} else {
				param.setFormId(templateEnum.getDeclarePage());
			}
		}
		// customParams is attached after any additions from the declared branch, and the page
		// opens in a new main tab.
		param.setCustomParams(customParams);
		param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		view.showForm(param);
	}
}
