/*
 * Handles the import of one declaration type. Bill numbers come from the numbering rule for
 * tcret_declare_main_tp. Before validation runs, initImportData copies the declare date and
 * derives the tax period from the detail rows, writing it to both the ImportDataVo and the result
 * map. Validation requires a declare date and detail rows, then rejects any row that matches an
 * existing datatype "1" record. queryReportExistsId finds an existing header using the start and
 * end dates that initImportData sets.
 */
package kd.taxc.bdtaxr.common.refactor.declare.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.db.MapToTableUtils;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.refactor.declare.ImportExcelHandler;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.vo.ImportDataVo;
import kd.taxc.bdtaxr.common.vo.ValidDataResultVo;

/**
 * 财产行为税加载服务
 */
public class CcxwsImportServiceImpl implements ImportExcelHandler {
    @Override
    public String getBillNo(String id, String skssqz) {
        // Both arguments are ignored. The number depends only on the numbering rule for the
        // declare main entity.
        return DeclareServiceHelper.generateSBBNo("tcret_declare_main_tp");
    }

    @Override
    public void initImportData(ImportDataVo importDataVo, Map<String, String> resultMap) {
        // The declare date from the info sheet is copied under the taxpayer-info key only when it
        // is non-empty. Otherwise any value already under that key is left unchanged.
        String declaredate = resultMap.get("tcret_ccxws_info#1#declaredate");
        if (EmptyCheckUtils.isNotEmpty(declaredate)) {
            resultMap.put("tcvat_nsrxx#1#declaredate", declaredate);
        }
        //税款所属起止日期取各税种明细行中所属期起的最小值和所属期止的最大值
        Map<String, DynamicObjectCollection> collectionMap = MapToTableUtils.mapToTable("tcvat_nsrxx", resultMap.get("tcvat_nsrxx#1#id"),resultMap);
        DynamicObjectCollection collection = collectionMap.get("tcret_ccxws_zb_hb");
        // The period spans the earliest start and the latest end over all detail rows. For
        // example, a first-quarter row and a second-quarter row give the first quarter's start and
        // the second quarter's end.
        Map<String, String> skssqzMap = getSkssqzMap(collection);
        String skssqq = skssqzMap.get("skssqq");
        String skssqz = skssqzMap.get("skssqz");
        // Each bound is written only when present, so an empty bound leaves the vo's date and the
        // result map key untouched.
        if (EmptyCheckUtils.isNotEmpty(skssqq)) {
            importDataVo.setStartDate(DateUtils.stringToDate(skssqq));
            resultMap.put("tcvat_nsrxx#1#skssqq", skssqq);
        }
        if (EmptyCheckUtils.isNotEmpty(skssqz)) {
            importDataVo.setEndDate(DateUtils.stringToDate(skssqz));
            resultMap.put("tcvat_nsrxx#1#skssqz", skssqz);
        }
    }

    /**
     * An empty collection gives an empty map, which makes the caller skip both bounds. Otherwise
     * the map holds both keys.
     */
    private Map<String, String> getSkssqzMap(List<DynamicObject> collection) {
        Map<String, String> map = new HashMap<>();
        if (EmptyCheckUtils.isNotEmpty(collection)) {
            Date skssqq = null;
            Date skssqz = null;
            for (DynamicObject object: collection) {
                //初始化skssqq,skssqz
                // Each bound is seeded from the first row that has it.
                if (null == skssqq) {
                    skssqq = object.getDate("startdate");
                }
                if (null == skssqz) {
                    skssqz = object.getDate("enddate");
                }
                // Rows without a start date are skipped. A row replaces the minimum only when its
                // start is strictly earlier.
                if (skssqq != null && object.getDate("startdate") != null && skssqq.compareTo(object.getDate("startdate")) > 0) {
                    skssqq=object.getDate("startdate");
                }
                // This mirrors the start check: a row replaces the maximum only when its end is
                // strictly later.
                if (skssqz != null && object.getDate("enddate") != null && skssqz.compareTo(object.getDate("enddate")) < 0) {
                    skssqz = object.getDate("enddate");
                }
            }
            map.put("skssqq", DateUtils.format(skssqq));
            map.put("skssqz", DateUtils.format(skssqz));
        }
        return map;
    }

    @Override
    public ValidDataResultVo validResultMap(ImportDataVo importDataVo, Map<String, String> resultMap, DynamicObject template) {
        String declaredate = resultMap.get("tcret_ccxws_info#1#declaredate");
        //验证主表上的申报日期：必填。
        if (EmptyCheckUtils.isEmpty(declaredate)) {
            return ValidDataResultVo.fail(ResManager.loadKDString("申报日期不能为空，请输入正确的申报日期。", "CcxwsImportServiceImpl_0", "taxc-tcret", new Object[0]));
        }
        Map<String, DynamicObjectCollection> collectionMap = MapToTableUtils.mapToTable("tcvat_nsrxx", resultMap.get("tcvat_nsrxx#1#id"),resultMap);
        //验证子表上的税种明细必填
        DynamicObjectCollection collection = collectionMap.get("tcret_ccxws_zb_hb");
        if (EmptyCheckUtils.isEmpty(collection)) {
            return ValidDataResultVo.fail(ResManager.loadKDString("【财产和行为税纳税申报表】页签的税种信息为空。", "CcxwsImportServiceImpl_1", "taxc-tcret", new Object[0]));
        }
        //验证引入数据是否存在重复的申报数据
        if (EmptyCheckUtils.isNotEmpty(collection)) {
            // Long.parseLong throws NumberFormatException when the org id or tax authority is null
            // or not numeric, so both must be set before validation.
            QFilter orgFilter = new QFilter("org","=", Long.parseLong(importDataVo.getOrgId()));
            String taxauthority = resultMap.get("tcvat_nsrxx#1#taxauthority");
            QFilter taxauthorityFilter = new QFilter("taxauthority", "=", Long.parseLong(taxauthority));
            QFilter typeFilter = new QFilter("type", "=", "ccxws");
            // This finds every header of this org and tax authority with type ccxws. The datatype
            // field is fetched so that duplicates can be filtered on it below.
            DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("tcvat_nsrxx", "id,datatype", new QFilter[]{orgFilter,taxauthorityFilter, typeFilter});
            // Header ids are turned into distinct strings for the sbbid in-filter, because the
            // detail table's sbbid is read back as a string.
            List<String> sbbid = dynamicObjects.stream().map(s -> s.getLong("id")+"").distinct().collect(Collectors.toList());
            QFilter sbbidFilter = new QFilter("sbbid", "in", sbbid);
            //税务机关名称（税务机构）
            DynamicObject[] taxOrgans = BusinessDataServiceHelper.load("bastax_taxorgan", "name", new QFilter[] {
                new QFilter("id", "=", Long.parseLong(taxauthority)) });
            String organname = importDataVo.getOrgName();
            String taxauthorityName = "";
            // The authority name is only used in the error message. It stays empty when no tax
            // organ matches the id.
            if(taxOrgans != null && taxOrgans.length>0 ){
                taxauthorityName = taxOrgans[0].getString("name");
            }
            //子表的同一申报表、税种、所属期起、所属期止、同一组织下不能重复。
            for (DynamicObject entity : collection) {
                QFilter smFilter = new QFilter("sm","=", entity.getString("sm"));
                QFilter sksssqFilter = new QFilter("startdate", "=", entity.getDate("startdate")).and(new QFilter("enddate", "=", entity.getDate("enddate")));
                // This looks for stored detail rows under those headers with the same sm and
                // exactly the same start and end dates.
                DynamicObjectCollection hbCollect = QueryServiceHelper.query("tcret_ccxws_zb_hb", "sbbid", new QFilter[] {sbbidFilter, smFilter, sksssqFilter });
                //查询项不存在跳过
                if (CollectionUtils.isEmpty(hbCollect)) {
                    continue;
                }
                // The stored sbbid strings are parsed to Long so they can be compared with the
                // headers' getLong ids.
                List<Long> repeatSbbid = hbCollect.stream().map(s -> Long.parseLong(s.getString("sbbid"))).distinct().collect(Collectors.toList());

                // Only a match against a header whose datatype is "1" counts as a duplicate.
                // Matches against other headers let the row pass.
                List<DynamicObject> collect = dynamicObjects.stream().filter(s -> repeatSbbid.contains(s.getLong("id")) && "1".equals(s.getString("datatype"))).collect(Collectors.toList());
                if (CollectionUtils.isEmpty(collect)) {
                    continue;
                }
                // The first duplicate row ends validation. The arguments fill the placeholders in
                // order: org name, tax type, start, end, authority name.
                return ValidDataResultVo.fail(String.format(ResManager.loadKDString("引入失败。错误信息：存在系统生成的【%1$s】申报的【%2$s】在所属税期为【%3$s至%4$s】，属于【%5$s】相同的申报数据。",
                    "CcxwsImportServiceImpl_2", "taxc-tcret", new Object[0]),
                    organname, entity.get("taxtype"), DateUtils.format(entity.getDate("startdate")), DateUtils.format(entity.getDate("enddate")), taxauthorityName));
            }
        }
        return ValidDataResultVo.success();
    }

    @Override
    public DynamicObject queryReportExistsId(ImportDataVo vo) {
        // The lookup narrows to the same org, type, tax authority and tax-limit value. It also
        // requires the stored period to lie within the first day of the start date and the last
        // day of the end date.
        QFilter q1 = new QFilter("org", "=", Long.parseLong(vo.getOrgId()));
        QFilter q2 = new QFilter("type", "=", "ccxws");
        QFilter q3 = new QFilter("skssqq", ">=", DateUtils.getDayFirst(vo.getStartDate()));
        QFilter q4 = new QFilter("skssqz", "<=", DateUtils.getDayLast(vo.getEndDate()));
        // The tax-limit value is derived from the same start and end dates, so both must be set
        // before this call.
        QFilter q5 = new QFilter("taxlimit", "=", DateUtils.getTaxLimit(vo.getStartDate(), vo.getEndDate()));
        QFilter q6 = new QFilter("taxauthority", "=", Long.parseLong(vo.getTaxauthority()));
        return QueryServiceHelper.queryOne("tcvat_nsrxx", "id,datatype", new QFilter[]{q1, q2, q3, q4, q5, q6});
    }

}
