/*
 * Creates, reads, updates and deletes accrual draft records, each located by the same five-field
 * filter built in buildQFilters: template type number, period start and end dates, org, and
 * purpose. Creation checks for an existing record first and, when the save succeeds, sends an
 * accrual message for the new draft. Updates reload the full record before saving the new status.
 */
package kd.taxc.bdtaxr.common.taxdeclare;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.taxc.bdtaxr.common.mq.accrual.AccrualMQSender;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

/**
 * 计提底稿（用途 sjjt）的状态，记录在计提底稿单 tpo_declare_main_tsd 上。
 * 一张底稿由模板类型、组织、所属期起止及用途确定。
 */
public class TsdStatusUtils {

    private static final String ENTITY = "tpo_declare_main_tsd";

    /**
     * 不存在时新建底稿并返回，已存在时返回 null
     */
    public static DynamicObject createStatus(String templatetype, String orgid, String startdate, String enddate, String status,
                                             String draftpurpose, String accountorg) {
        // An existing draft is not touched, so callers can tell from null that nothing was
        // created.
        if (QueryServiceHelper.queryOne(ENTITY, "id", buildQFilters(templatetype, orgid, startdate, enddate, draftpurpose)) != null) {
            return null;
        }
        DynamicObject draft = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        draft.set("skssqq", DateUtils.stringToDate(startdate));
        draft.set("skssqz", DateUtils.stringToDate(enddate));
        draft.set("org", Long.valueOf(orgid));
        // The template type is stored as the referenced type record found by its number.
        draft.set("templatetype", BusinessDataServiceHelper.loadSingle("tpo_template_type", "id",
                new QFilter[]{new QFilter("number", "=", templatetype)}));
        draft.set("status", status);
        draft.set("billstatus", "A");
        draft.set("draftpurpose", draftpurpose);
        // A blank or literal "null" accounting org is stored as 0.
        draft.set("accountorg", StringUtil.isEmpty(accountorg) || "null".equals(accountorg) ? 0L : Long.parseLong(accountorg));
        draft.set("creator", RequestContext.get().getCurrUserId());
        // The draft is returned even when the save fails; only a successful save sends the
        // message.
        OperationResult result = OperationServiceHelper.executeOperate("save", ENTITY, new DynamicObject[]{draft}, OperateOption.create());
        if (result.isSuccess()) {
            AccrualMQSender.sendMQ(draft);
        }
        return draft;
    }

    public static void updateStatus(String templatetype, String orgid, String startdate, String enddate, String status, String draftpurpose) {
        DynamicObject row = QueryServiceHelper.queryOne(ENTITY, "id", buildQFilters(templatetype, orgid, startdate, enddate, draftpurpose));
        if (row != null) {
            // The query row carries only the id, so the full record is loaded before its status is
            // changed and saved.
            DynamicObject draft = BusinessDataServiceHelper.loadSingle(row.get("id"), ENTITY);
            draft.set("status", status);
            OperationServiceHelper.executeOperate("save", ENTITY, new DynamicObject[]{draft}, OperateOption.create());
        }
    }

    /**
     * 底稿的步骤状态，没有底稿时为 "1"
     */
    public static String getStatus(String templatetype, String orgid, String startdate, String enddate, String draftpurpose) {
        DynamicObject row = QueryServiceHelper.queryOne(ENTITY, "id,status", buildQFilters(templatetype, orgid, startdate, enddate, draftpurpose));
        return row == null ? "1" : row.getString("status");
    }

    /**
     * Reads the bill number, status, type and bill status along with the id, for callers that need
     * more than the status.
     */
    public static DynamicObject queryOne(String templatetype, String orgid, String startdate, String enddate, String draftpurpose) {
        return QueryServiceHelper.queryOne(ENTITY, "id,billno,status,type,billstatus",
                buildQFilters(templatetype, orgid, startdate, enddate, draftpurpose));
    }

    public static void delete(String templatetype, String orgid, String startdate, String enddate, String draftpurpose) {
        // Deletes every record that matches the filter, not just one.
        DeleteServiceHelper.delete(ENTITY, buildQFilters(templatetype, orgid, startdate, enddate, draftpurpose));
    }

    private static QFilter[] buildQFilters(String templatetype, String orgid, String startdate, String enddate, String draftpurpose) {
        List<QFilter> filters = new ArrayList<>(5);
        filters.add(new QFilter("templatetype.number", "=", templatetype));
        // Dates are parsed the same way as in createStatus, so the filters compare against the
        // stored dates.
        filters.add(new QFilter("skssqq", "=", DateUtils.stringToDate(startdate)));
        filters.add(new QFilter("skssqz", "=", DateUtils.stringToDate(enddate)));
        // A blank org id filters on org 0 instead of failing to parse.
        filters.add(new QFilter("org", "=", Long.parseLong(StringUtil.isNotBlank(orgid) ? orgid : "0")));
        filters.add(new QFilter("draftpurpose", "=", draftpurpose));
        return filters.toArray(new QFilter[0]);
    }
}
