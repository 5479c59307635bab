/*
 * Snapshots an organization's tax base data into history rows for a period, and reads a stored
 * snapshot back. saveBaseDataHistory walks three entity keys and serializes each to JSON: the
 * org's sharing and own rules as a map per RuleTypeEnum, every summary group whose taxtype is
 * "zzs" (not filtered by org), and the org's tax main record. Each JSON string becomes one row
 * through createDynamicObject, with the entity key stored as its type. queryBaseDataHistory later
 * selects a row by org, type and date range and returns only its JSON text.
 */
package kd.taxc.bdtaxr.common.history;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.constant.RuleTypeEnum;
import kd.taxc.bdtaxr.common.util.RuleUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public class BaseDataHistoryService {

    private static final String HISTORY_ENTRY      = "tctb_history_record";
    private static final String ORG_ID             = "orgid";
    private static final String START_DATE         = "startdate";
    private static final String END_DATE           = "enddate";
    private static final String TYPE               = "type";
    private static final String RECORD_ENTITY      = "entityname";
    private static final String RECORD             = "record_tag";

    public static final String TAXINFO_KEY         = "tctb_tax_main";// 纳税主体维度
    public static final String SUMMARYSCHEME_KEY   = "tctb_org_group_latest";// 增值税-汇总纳税主体维度
    public static final String TAXRULE_KEY         = "tcvat_rule";// 增值税-规则

    private static final String[] entryNameArr = { TAXINFO_KEY, SUMMARYSCHEME_KEY, TAXRULE_KEY };

    /**
     * @Description 保存纳税信息-历史数据
     */
    public static boolean saveBaseDataHistory(long orgid, Date startDate, Date endDate) {
        // Holds one history row per entity key that produced data; a key with nothing to store
        // adds no row.
        List<DynamicObject> list = new ArrayList<>();
        for (int i = 0; i < entryNameArr.length; i++) {//纳税信息-历史数据仅保留规则、增值税汇总纳税主体及纳税信息
            if (TAXRULE_KEY.equals(entryNameArr[i])) {//规则
                // The whole map, keyed by rule type, is serialized as one JSON document, so the
                // stored text keeps the grouping by RuleTypeEnum.
                Map<RuleTypeEnum, List<DynamicObject>> rules = RuleUtils.getSharingAndOrgRules(orgid, RuleTypeEnum.ALL, null, "nssb");
                String jsonStr = SerializationUtils.toJsonString(rules);
                list.add(createDynamicObject(orgid, startDate, endDate, entryNameArr[i], jsonStr));
            }  else if (SUMMARYSCHEME_KEY.equals(entryNameArr[i])) { //汇总纳税主体
                // This first load fetches only ids; the second load below reloads the same groups
                // with their full entity type, so the JSON carries every field.
                DynamicObject[] groups = BusinessDataServiceHelper.load(SUMMARYSCHEME_KEY, "id", new QFilter[]{new QFilter("taxtype", "=", "zzs")});

                List<DynamicObject> groupList = new ArrayList<>();
                if (groups != null && groups.length != 0) {
                    Object[] ids = Arrays.stream(groups).map(d -> d.getLong("id")).toArray();
                    DynamicObject[] datas = BusinessDataServiceHelper.load(ids, MetadataServiceHelper.getDataEntityType(SUMMARYSCHEME_KEY));
                    groupList.addAll(Arrays.asList(datas));
                }
                // With no matching groups this key stores no row, and an older snapshot row of
                // this type survives only if the delete below does not run.
                if (!groupList.isEmpty()) {
                    String jsonStr = SerializationUtils.toJsonString(groupList);
                    list.add(createDynamicObject(orgid, startDate, endDate, entryNameArr[i], jsonStr));
                }
            } else if (TAXINFO_KEY.equals(entryNameArr[i])) { //纳税信息
                QFilter q = new QFilter(ORG_ID, "=", orgid);
                // The record is found by orgid first, then reloaded by primary key to get the
                // complete object; it goes into a one-element list so its JSON is an array, like
                // the groups.
                DynamicObject pkObj = BusinessDataServiceHelper.loadSingle(entryNameArr[i], "id", new QFilter[]{q});
                if (pkObj != null) {
                    List<DynamicObject> infoList = new ArrayList<>();
                    DynamicObject taxMain = BusinessDataServiceHelper.loadSingle(pkObj.getLong("id"), entryNameArr[i]);
                    infoList.add(taxMain);
                    String jsonStr = SerializationUtils.toJsonString(infoList);
                    list.add(createDynamicObject(orgid, startDate, endDate, entryNameArr[i], jsonStr));
                }
            }
        }
        // Returns before the delete, so when no entity yields data the existing history for the
        // period is left as it was; every path that completes returns true.
        if (list.size() == 0)
            return true;
        DynamicObject[] rows = new DynamicObject[list.size()];
        rows = list.toArray(rows);
        // Rows are matched on exact start and end dates and replaced by the new set, so saving the
        // same period twice does not duplicate it.
        DeleteServiceHelper.delete(HISTORY_ENTRY, new QFilter[]{new QFilter(ORG_ID, "=", String.valueOf(orgid)).and(START_DATE, "=", startDate).and(END_DATE, "=", endDate)});
        SaveServiceHelper.save(rows);
        return true;
    }

    /**
     * @Description 查询纳税信息-历史数据
     */
    public static String queryBaseDataHistory(long orgid, String type, Date startDate, Date endDate) {
        // A stored row matches only when its start is on or after DateUtils.getDayFirst(startDate)
        // and its end on or before DateUtils.getDayLast(endDate), so its period must lie inside
        // the requested one.
        QFilter q = new QFilter(ORG_ID, "=", String.valueOf(orgid)).and(TYPE, "=", type).and(START_DATE, ">=", DateUtils.getDayFirst(startDate)).and(END_DATE, "<=", DateUtils.getDayLast(endDate));
        DynamicObject history = BusinessDataServiceHelper.loadSingle(HISTORY_ENTRY, "record_tag,entityname", new QFilter[]{q});
        // Callers get an empty string, never null, when no row matches.
        String record = "";
        if (history != null) {
            record = history.getString(RECORD);
        }
        return record;
    }

    /**
     * Builds an unsaved row; the caller saves it, and type holds the entity key the JSON came
     * from.
     */
    public static DynamicObject createDynamicObject(long orgId, Date startDate, Date endDate, String type, String record) {
        DynamicObject history = BusinessDataServiceHelper.newDynamicObject(HISTORY_ENTRY);
        history.set(ORG_ID, orgId);
        history.set(START_DATE, startDate);
        history.set(END_DATE, endDate);
        history.set(TYPE, type);
        history.set(RECORD, record);
        return history;
    }
}
