/*
 * Delete-operation plugin for declarations that works in two phases sharing successObj and
 * successBeforeDeleteEntryData. Inside the transaction, it clears each declaration's status and
 * declare data and, for some VAT types, its prepay bill links, and drops any record whose cleanup
 * throws. Before that cleanup, it captures per-tax-type period rows for two groups of template
 * types. After the transaction, it sends a before-delete message per record, resets the matching
 * draft for selected types, and removes risk items and tam_declare_entry rows for the deleted ids.
 */
package kd.taxc.bdtaxr.common.taxdeclare.opplugin;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.declare.service.DeclareService;
import kd.taxc.bdtaxr.common.enums.DraftMatchDeclareEnum;
import kd.taxc.bdtaxr.common.mq.DeclareMQMessageData;
import kd.taxc.bdtaxr.common.mq.DeclareMQSender;
import kd.taxc.bdtaxr.common.mq.DeclareMQType;
import kd.taxc.bdtaxr.common.mq.DeclareTaxType;
import kd.taxc.bdtaxr.common.taxdeclare.IStatusService;
import kd.taxc.bdtaxr.common.taxdeclare.StatusServiceFactory;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

/**
 * @description:申报表删除操作插件
 */
public class DeclareQueryListOp extends AbstractOperationServicePlugIn {

    private static Log logger = LogFactory.getLog(DeclareQueryListOp.class);
    /**
     * Records loaded before deletion whose cleanup succeeded; every step of the after phase works
     * from this list.
     */
    private List<DynamicObject> successObj = Lists.newArrayList();
    /**
     * Message rows captured before deletion, keyed by the declaration id as text; only ccxws and
     * the two qtsf template types get an entry.
     */
    private Map<String, List<DeclareMQMessageData>> successBeforeDeleteEntryData = new HashMap<>();

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // Only declarations of these types have their draft written back.
        List<String> declareTypes = Arrays.asList("qysdsjb", "qysds_hdzs_jb", "qysdsnb", "qysdsnb_fzjg", "qysds_hdzs_nb",
                "zzsybnsr", "zzsxgmnsr", "zzsybnsr_ybhz");
        String operationKey = e.getOperationKey();
        if ("delete".equals(operationKey)) {
            //回写草稿表
            for (DynamicObject entity : successObj) {
                //MQ通知
                callElementFresh(entity, operationKey, successBeforeDeleteEntryData.get(entity.getString("id")));
                //定义需要回写的类型，当类型符合是回写相关信息
                if (declareTypes.contains(entity.getString("type"))) {
                    revWriteDraft(entity);
                }
            }
            //删除自动申报风险表中的相关记录
            Set<Object> sbbids = successObj.stream().map(a -> a.getLong("id")).collect(Collectors.toSet());
            new DeclareService().deleteRiskItem(sbbids);
            //删除tam_declare_entry表中的数据
            deleteTamEntry(sbbids);
        }
    }

    /**
     * An empty set skips the delete. Any exception is logged at info level and not rethrown, so it
     * cannot fail the finished operation.
     */
    private void deleteTamEntry(Set<Object> sbbIds) {
        try {
            if (EmptyCheckUtils.isNotEmpty(sbbIds)) {
                QFilter qFilter = new QFilter("id", "in", sbbIds);
                DeleteServiceHelper.delete("tam_declare_entry", qFilter.toArray());
            }
        } catch (Exception e) {
            logger.info(e.getMessage());
        }
    }

    /**
     * 回写草稿表
     */
    private void revWriteDraft(DynamicObject entity) {
        Date skssqq = entity.getDate("skssqq");
        Date skssqz = entity.getDate("skssqz");
        String declaretype = entity.getString("type");
        Long orgId = entity.getDynamicObject("org").getLong("id");
        // Finds the draft with the same org and exact period, draftpurpose nssb, and the draft
        // template type mapped from the declaration type. If no draft matches, nothing is written.
        DynamicObject object = BusinessDataServiceHelper.loadSingle("tctb_draft_main", "id,isdeclare",
                new QFilter[]{new QFilter("startdate", "=", skssqq),
                        new QFilter("enddate", "=", skssqz),
                        new QFilter("org", "=", orgId),
                        new QFilter("draftpurpose", "=", "nssb"),
                        new QFilter("templatetype", "=", DraftMatchDeclareEnum.getDraftByDeclare(declaretype))});
        if (object != null) {
            object.set("isdeclare", "0");
            SaveServiceHelper.save(new DynamicObject[]{object});
        }
    }

    /**
     * Sends the before-delete message with the record's period and the DECLARE message type.
     * Exceptions are logged, so one failed send does not stop the caller's loop.
     */
    private void callElementFresh(DynamicObject entity, String operationKey, List<DeclareMQMessageData> queryBeforeDeleteData) {
        try {
            Date skssqq = entity.getDate("skssqq");
            Date skssqz = entity.getDate("skssqz");
            DeclareMQSender.sendMQBeforeDelete(entity, skssqq, skssqz, DeclareMQType.DECLARE.name(), operationKey, queryBeforeDeleteData);
        } catch (Exception e1) {
            logger.error("调用元素刷新接口失败：" + e1);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        String operationKey = args.getOperationKey();
        if ("delete".equals(operationKey)) {
            //删除失败的数据从待删除数据中排除
            DynamicObject[] dataEntities = args.getDataEntities();
            List<DynamicObject> successObjs = new ArrayList<>();
            for (DynamicObject entity : dataEntities) {
                Object pkValue = entity.getPkValue();
                try {
                    // Loads the declaration from tcvat_nsrxx by primary key; a missing record ends
                    // in the catch block like any other failure.
                    DynamicObject declare = BusinessDataServiceHelper.loadSingle(pkValue, "tcvat_nsrxx");
                    String templatetype = declare.getString("type");
                    // Runs before the status service and deleteBySbbId, so the captured rows
                    // reflect the data as it was before this record's cleanup.
                    queryBeforeDelete(pkValue.toString(), templatetype);

                    Long orgId = declare.getDynamicObject("org").getLong("id");
                    Date skssqq = declare.getDate("skssqq");
                    Date skssqz = declare.getDate("skssqz");
                    IStatusService service = StatusServiceFactory.getService(templatetype);
                    if (service != null) {
                        service.delete(orgId.toString(), DateUtils.format(skssqq), DateUtils.format(skssqz));
                    }
                    DeclareServiceHelper.deleteBySbbId(declare.getLong("id"));

                    // Prepay bills in deduction period "0" that point at this declaration get
                    // sssbbid reset to "0"; bills with any other deductionperiod keep the link.
                    if ("zzsybnsr".equals(templatetype) || "zzsybnsr_ybhz".equals(templatetype) || "zzsybnsr_hz_zjg".equals(templatetype)) {
                        /**
                         * 删除申报时，需删除预缴抵减信息中的申报表id
                         */
                        String id = String.valueOf(pkValue);
                        QFilter sbbidFilter = new QFilter("sssbbid", "=", id);
                        QFilter unsettledFilter = new QFilter("deductionperiod", "=", "0");
                        DynamicObject[] prepayBills = BusinessDataServiceHelper.load("tcvat_prepay_declare_bill", "deductionperiod,sssbbid", new QFilter[]{sbbidFilter, unsettledFilter});
                        Arrays.stream(prepayBills).forEach(e -> e.set("sssbbid", "0"));
                        SaveServiceHelper.update(prepayBills);
                    }

                    successObjs.add(entity);
                    successObj.add(declare);

                } catch (Exception e) {
                    logger.error(e);
                    String msg = String.format(
                            ResManager.loadKDString("%s：删除申报数据失败。", "DeclareQueryListOp_0", "taxc-bdtaxr-common", new Object[0]),
                            entity.getString("billno"));
                    ValidationErrorInfo info = new ValidationErrorInfo("", "", 0, 0, "delete_declare_error", "", msg, ErrorLevel.Error);
                    operationResult.addErrorInfo(info);
                    // queryBeforeDelete may already have stored rows for this id, so they are
                    // removed to keep the map limited to successful records.
                    successBeforeDeleteEntryData.remove(pkValue.toString());
                }
            }
            args.setDataEntities(successObjs.toArray(new DynamicObject[0]));
        }
    }

    //MQ所需要的前置数据
    private void queryBeforeDelete(String sbbid, String templatetype) {
        // For ccxws, rows are read from tcret_ccxws_zb_hb by sbbid, and their local tax names are
        // translated to base tax ids through DeclareTaxType.
        if ("ccxws".equals(templatetype)) {
            QFilter sbbidFilter = new QFilter("sbbid", "=", sbbid);
            DynamicObjectCollection rows = QueryServiceHelper.query("tcret_ccxws_zb_hb", "taxtype,startdate as skssqq,enddate as skssqz", new QFilter[]{sbbidFilter});
            // Only constants with both a local tax name and a base tax id are mapped; on a
            // duplicate name, the first constant in declaration order wins.
            Map<String, Long> taxtypeMap = Arrays.stream(DeclareTaxType.values()).filter(a -> a.getLocalTaxName() != null  && a.getBaseTaxId() != null)
                    .collect(Collectors.toMap(k -> k.getLocalTaxName(), v -> v.getBaseTaxId(), (m, n) -> m));
            List<DeclareMQMessageData> entryData = new ArrayList<>();
            for (DynamicObject row : rows) {
                // Rows with a null tax type, or a name absent from the map, are skipped and
                // produce no message row.
                if(row.getString("taxtype") != null){
                    Object taxCategory = taxtypeMap.get(row.getString("taxtype"));
                    if(taxCategory != null){
                        // Overwrites the tax type on the query row in place with the id text
                        // before it is copied into the message.
                        row.set("taxtype",taxCategory.toString());
                        fillData(sbbid, entryData, row);
                    }
                }
            }
            // Stored even when empty, so each successful ccxws record has a list.
            successBeforeDeleteEntryData.put(sbbid, entryData);
        }else if("qtsf_tysbb".equals(templatetype) || "qtsf_fsstysbb".equals(templatetype)){
            QFilter qFilter = new QFilter("id", "=", Long.parseLong(sbbid));
            // For the two qtsf types, each entry row of the main bill supplies a period and a tax
            // item name, which is then resolved to a tax type through tpo_zspm.
            DynamicObjectCollection rows = QueryServiceHelper.query("totf_tysb_declare_main", "entryentity.startdate as skssqq,entryentity.enddate as skssqz,entryentity.zspm as taxtype", new QFilter[]{qFilter});
            Set<String> zspm = rows.stream().map(a -> a.getString("taxtype")).collect(Collectors.toSet());
            // Looks up only enabled rows by name; duplicate names keep the last value found.
            DynamicObjectCollection zspmBasedata = QueryServiceHelper.query("tpo_zspm", "id,number,name,taxtype", new QFilter("name", "in", zspm).and("enable", "=", "1").toArray());
            Map<String, Object> zspmMap = zspmBasedata.stream().collect(Collectors.toMap(k -> k.getString("name"), v -> v.get("taxtype"), (earlier, later) -> later));
            List<DeclareMQMessageData> entryData = new ArrayList<>();
            for (DynamicObject row : rows) {
               Object taxCategory = zspmMap.get(row.getString("taxtype"));
               // Entry rows whose name has no enabled tax item are skipped.
               if(taxCategory!=null){
                   row.set("taxtype",taxCategory.toString());
                   fillData(sbbid, entryData, row);
               }
            }
            successBeforeDeleteEntryData.put(sbbid, entryData);
        }
    }

    /**
     * Appends one message row built from the row's tax type and formatted start and end dates,
     * tagged with the declaration id.
     */
    private void fillData(String sbbid, List<DeclareMQMessageData> entryData, DynamicObject row) {
        DeclareMQMessageData declareMQMessageData = new DeclareMQMessageData();
        declareMQMessageData.setTaxType(row.getString("taxtype"));
        declareMQMessageData.setSbbid(sbbid);
        declareMQMessageData.setSkssqq(DateUtils.format(row.getDate("skssqq")));
        declareMQMessageData.setSkssqz(DateUtils.format(row.getDate("skssqz")));
        entryData.add(declareMQMessageData);
    }

}
