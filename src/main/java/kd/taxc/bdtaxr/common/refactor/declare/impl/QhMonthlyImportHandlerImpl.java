/*
 * Imports a monthly group report sheet. initImportData turns the sheet's report month into a
 * one-month tax period and copies the organization cells onto the import vo. validExcelData
 * rejects the sheet unless the staff count is a positive integer and the filling unit names
 * exactly one tax organization the current user may import for. That organization check relies on
 * getIsTaxpayerOrg, which gathers permitted taxpayer organizations with status 1 and keeps those
 * whose tax main record passes getOrgFilters. Subclasses can change which organizations are
 * accepted by overriding either protected method.
 */
package kd.taxc.bdtaxr.common.refactor.declare.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.PermItemConst;
import kd.taxc.bdtaxr.common.refactor.declare.ImportExcelHandler;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.vo.ImportDataVo;
import kd.taxc.bdtaxr.common.vo.ValidDataResultVo;

import org.apache.commons.lang3.StringUtils;

public class QhMonthlyImportHandlerImpl implements ImportExcelHandler {

    /**
     * 获取 初始化引入表数据
     *
     * @param importDataVo 引入信息
     * @param resultMap  引入数据
     */
    @Override
    public void initImportData(ImportDataVo importDataVo, Map<String, String> resultMap) {
        // Key of the report-month cell in the parsed sheet map; its value must match
        // DateUtils.YYYYMM_CHINESE, the xxxx年xx月 form named in the error text, or formatDateStr
        // throws.
        String columnReportDate = "tcvvt_monthly_other#1#reportdate";
        // 报表期
        Date date = formatDateStr(resultMap.get(columnReportDate),
                ResManager.loadKDString("报表期", "QhMonthlyImportHandlerImpl_0", "taxc-bdtaxr-common"));
        // 所属期起
        Date startDate = DateUtils.getFirstDateOfMonth(date);
        importDataVo.setStartDate(startDate);
        // The period bounds go onto importDataVo and also, as formatted strings, back into
        // resultMap under the taxpayer-info keys skssqq and skssqz, so the map and the vo carry
        // the same month.
        resultMap.put("tcvat_nsrxx#1#skssqq", DateUtils.format(startDate));
        // 所属期止
        Date endDate = DateUtils.getLastDateOfMonth1(date);
        importDataVo.setEndDate(endDate);
        resultMap.put("tcvat_nsrxx#1#skssqz", DateUtils.format(endDate));
        // 组织信息
        importDataVo.setOrgId(resultMap.get("tcvat_nsrxx#1#org"));
        importDataVo.setOrgName(resultMap.get("tcvat_nsrxx#1#nsrmc"));
    }

    /**
     * Parses a year-month string. A blank cell gives null instead of an error, and any parse
     * failure becomes a KDBizException that names fieldName.
     */
    private Date formatDateStr(String dateStr, String fieldName){
        if (StringUtils.isBlank(dateStr)){
            return null;
        }
        try {
            return DateUtils.stringToDate(dateStr, DateUtils.YYYYMM_CHINESE);
        } catch (Exception e){
            throw new KDBizException(String.format(ResManager.loadKDString("%s格式不符合规范。请严格按照模板格式引入，合法日期格式 xxxx年xx月",
                    "QhMonthlyImportHandlerImpl_1", "taxc-bdtaxr-common"), fieldName));
        }
    }

    /**
     * 校验引入excel数据
     * @param excelDataMap excel数据
     * @param templateContent 申报表模板
     * @return 校验结果
     */
    @Override
    public ValidDataResultVo validExcelData(Map<String, String> excelDataMap, DynamicObject templateContent) {
        // 职工人数必须为正整数
        String staffCount = excelDataMap.get(QhMonthlyImportHandlerImpl.getSheetName1());
        // The pattern allows digits only and needs at least one nonzero digit, so null, empty, 0,
        // 000, -3 and 1.5 fail, while 12 and 012 pass.
        if (staffCount == null || !staffCount.matches("^[0-9]*[1-9][0-9]*$") || "0".equalsIgnoreCase(staffCount)) {
            throw new KDBizException(String.format(ResManager.loadKDString("引入失败，“千户集团月度报送附表”的“本期_职工人数(个)”列必须为“正整数”，请修改。",
                "QhMonthlyImportHandlerImpl_5", "taxc-tcvvt-formplugin"), new Object[0]));
        }
        // The filling unit's name is matched against the taxpayer field of bastax_taxorg, and only
        // org.id is loaded.
        String orgName = excelDataMap.get(QhMonthlyImportHandlerImpl.getSheetName3());
        DynamicObject[] taxorgs = BusinessDataServiceHelper.load(
                "bastax_taxorg", "org.id", new QFilter[]{
                        new QFilter("taxpayer", "=", orgName)});
        // Fetched before the duplicate check, so the permission lookup and both queries run even
        // when the import is then rejected for duplicates.
        List<Long> isTaxpayerOrg = getIsTaxpayerOrg();
        // Several tax organizations sharing the name make the unit ambiguous, so the import stops.
        if (taxorgs != null && taxorgs.length > 1) {
            throw new KDBizException(
                String.format(ResManager.loadKDString("引入失败，填报单位在系统中重复。",
                    "QhMonthlyImportHandlerImpl_5", "taxc-tcvvt-formplugin"), new Object[0]));
        }
        // With exactly one match, its org must also be in the permitted, qualifying list. No match
        // and an unlisted org give the same error.
        if (taxorgs == null || taxorgs.length == 0 || !isTaxpayerOrg.contains(taxorgs[0].getLong("org.id"))) {
            throw new KDBizException(
                String.format(ResManager.loadKDString("引入失败，填报单位不存在或不可用。",
                    "QhMonthlyImportHandlerImpl_5", "taxc-tcvvt-formplugin"), new Object[0]));

        }
        return ValidDataResultVo.success();
    }

    /**
     * Returns the org ids the current user may import for on the monthly declare list. It takes
     * taxpayer orgs with status 1, narrows them by permission, then keeps only those whose
     * tctb_tax_main row satisfies getOrgFilters. An empty list makes every filling unit fail
     * validExcelData.
     */
    protected List<Long> getIsTaxpayerOrg( ) {
        HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgsByUserId("tcvvt",
            "tcvvt_month_declare_list", PermItemConst.IMPORT, RequestContext.get().getCurrUserId());
        QFilter istaxpayerQuery = new QFilter("istaxpayer", "=", Boolean.TRUE);
        QFilter status = new QFilter("status", "=", "1");
        DynamicObjectCollection taxOrgs;
        // Without all-org permission the filter is narrowed to the permitted orgs; with none
        // permitted, no taxpayer org qualifies.
        if (EmptyCheckUtils.isNotEmpty(hasPermOrgResult) && !hasPermOrgResult.hasAllOrgPerm()) {
            QFilter authFilter = new QFilter("id", "in", hasPermOrgResult.getHasPermOrgs());
            taxOrgs =
                QueryServiceHelper.query("bastax_taxorg", "org.id as id", new QFilter[]{istaxpayerQuery, status, authFilter});
        } else {
            taxOrgs = QueryServiceHelper.query("bastax_taxorg", "org.id as id", new QFilter[]{istaxpayerQuery, status});
        }
        // With no candidate orgs, the tax main query is skipped and an empty mutable list is
        // returned.
        if (CollectionUtils.isEmpty(taxOrgs)) {
            return new ArrayList<>();
        }
        // Ids are read through the alias org.id as id, which both queries above set.
        List<Long> ids = taxOrgs.parallelStream().map(s -> s.getLong("id")).collect(Collectors.toList());
        QFilter qFilter = new QFilter("orgid", "in", ids);
        QFilter orgFilters = getOrgFilters(qFilter);
        // The returned ids come from tctb_tax_main, so an org without a matching tax main row
        // drops out.
        DynamicObjectCollection results = QueryServiceHelper.query("tctb_tax_main", "orgid as id", new QFilter[]{orgFilters});
        return CollectionUtils.isEmpty(results) ? new ArrayList<>()
            : results.parallelStream().map(s -> s.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Hook that ANDs qhclique = true onto the given filter. Overriders receive the orgid in-list
     * filter and must return the filter the tax main query should use.
     */
    protected QFilter getOrgFilters(QFilter filters){
        QFilter qFilter = new QFilter("qhclique", "=", Boolean.TRUE);
        return filters.and(qFilter);
    }

    /**
     * 报表页名称
     */
    private static String getSheetName1() {
        // Used as the excelDataMap key for the staff count cell. String.format gets no arguments,
        // so the loaded text comes back unchanged.
        return String.format(ResManager.loadKDString("千户集团月度报表#22#3",
                "QhMonthlyImportHandlerImpl_2", "taxc-tcvvt-formplugin"), new Object[0]);
    }

    private static String getSheetName2() {
        return String.format(ResManager.loadKDString("千户集团月度报表#1#0",
                "QhMonthlyImportHandlerImpl_3", "taxc-tcvvt-formplugin"), new Object[0]);
    }

    private static String getSheetName3() {
        // Key of the filling unit name cell that validExcelData matches against tax organizations.
        return String.format(ResManager.loadKDString("千户集团月度报表#1#1",
                "QhMonthlyImportHandlerImpl_4", "taxc-tcvvt-formplugin"), new Object[0]);
    }
}
