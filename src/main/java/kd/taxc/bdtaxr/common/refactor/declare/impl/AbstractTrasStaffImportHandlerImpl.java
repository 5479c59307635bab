/*
 * Loads and checks imported Excel declaration data for a taxpayer flagged with tras.
 * initImportData fills blank fields in the parsed result map from the taxpayer's tctb_tax_main
 * record and the head office's bastax_taxorg record. validExcelData vets a sheet in three stages:
 * it confirms the enterprise code names a taxpayer org the current user may import for, compares
 * sheet cells with the stored record, and checks the period dates against the template type. Every
 * failure is raised as a KDBizException rather than returned; success returns
 * ValidDataResultVo.success(). No instance state is kept, so the two entry points can be called in
 * any order.
 */
package kd.taxc.bdtaxr.common.refactor.declare.impl;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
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
import kd.taxc.bdtaxr.common.enums.BizEnumToMapUtils;
import kd.taxc.bdtaxr.common.refactor.declare.ImportExcelHandler;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.vo.ImportDataVo;
import kd.taxc.bdtaxr.common.vo.ValidDataResultVo;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Declares no abstract methods of its own; subclasses can change behaviour through the protected
 * methods formatDateStr, getIsTaxpayerOrg and getOrgFilters.
 */
public abstract class AbstractTrasStaffImportHandlerImpl implements ImportExcelHandler {

    /**
     * Writes a stored value only where the map's value is blank, so values already present in
     * resultMap are never overwritten.
     */
    @Override
    public void initImportData(ImportDataVo importDataVo, Map<String, String> resultMap) {
        // All inputs are read before any put, so each blank check below tests the value as it
        // arrived.
        String nsrsbh = resultMap.get("tcvat_nsrxx#1#nsrsbh");
        String sshymc = resultMap.get("tcvat_nsrxx#1#sshymc");
        String registertype = resultMap.get("tcvat_nsrxx#1#registertype");
        String registertime = resultMap.get("tcvvt_tras_attached#1#registertime");
        String zjgorg = resultMap.get("tcvvt_tras_attached#1#zjgorg");
        String zjgnsrmc = resultMap.get("tcvvt_tras_attached#1#zjgnsrmc");
        String qysdsdeadline = resultMap.get("tcvvt_tras_attached#1#qysdsdeadline");
        String fddbrxm = resultMap.get("tcvat_nsrxx#1#fddbrxm");
        String zcdz = resultMap.get("tcvat_nsrxx#1#zcdz");
        String taxauthority = resultMap.get("tcvat_nsrxx#1#taxauthority");
        // Matches tax main records by the unified social code of their tax org; only the first
        // match is loaded, and when none match, id 0 is passed and the filling block runs only if
        // something is loaded.
        QFilter orgQ = new QFilter("taxorg.unifiedsocialcode", "=", nsrsbh);
        DynamicObjectCollection results = QueryServiceHelper.query("tctb_tax_main", "id", new QFilter[]{orgQ});
        DynamicObject taxMain = BusinessDataServiceHelper.loadSingle((ObjectUtils.isNotEmpty(results) ? results.get(0).getLong("id") : 0), "tctb_tax_main");
        if (ObjectUtils.isNotEmpty(taxMain)) {
            if (StringUtils.isBlank(sshymc)) {
                resultMap.put("tcvat_nsrxx#1#sshymc", taxMain.getString("codeandname.name"));
            }
            if (StringUtils.isBlank(registertype)) {
                resultMap.put("tcvat_nsrxx#1#registertype", taxMain.getString("registertype.name"));
            }
            if (StringUtils.isBlank(registertime)) {
                resultMap.put("tcvvt_tras_attached#1#registertime", DateUtils.format(taxMain.getDate("registertime")));
            }
            if (StringUtils.isBlank(fddbrxm)) {
                resultMap.put("tcvat_nsrxx#1#fddbrxm", taxMain.getString("legalpeople"));
            }
            if (StringUtils.isBlank(zcdz)) {
                resultMap.put("tcvat_nsrxx#1#zcdz", taxMain.getString("registeraddrdetail"));
            }
            if (StringUtils.isBlank(taxauthority)) {
                // Stores the tax office id here, not its name.
                resultMap.put("tcvat_nsrxx#1#taxauthority", taxMain.getString("taxoffice.id"));
            }
            // Maps the qysds category row to a code. If enable is "0" the code is "0". Otherwise
            // deadline "aysb" gives "1", "ajsb" gives "2", and any other value gives "0". The loop
            // stops at the first qysds row. With no such row, the value read earlier is written
            // back unchanged.
            if (StringUtils.isBlank(qysdsdeadline)) {
                DynamicObjectCollection collection = taxMain.getDynamicObjectCollection("categoryentryentity");
                for (DynamicObject row : collection) {
                    if (StringUtils.equalsIgnoreCase(row.getString("taxtype"), "qysds")) {
                        if (StringUtils.equalsIgnoreCase("0", row.getString("enable"))) {
                            qysdsdeadline = "0";
                        } else {
                            // A missing deadline counts as unknown.
                            switch (StringUtils.defaultString(row.getString("deadline"))) {
                                case "aysb":
                                    qysdsdeadline = "1";
                                    break;
                                case "ajsb":
                                    qysdsdeadline = "2";
                                    break;
                                default:
                                    qysdsdeadline = "0";
                                    break;
                            }
                        }
                        break;
                    }
                }
                resultMap.put("tcvvt_tras_attached#1#qysdsdeadline", qysdsdeadline);
            }
        }
        // The head office's taxpayer name; zjgorg must be numeric, otherwise Long.parseLong throws.
        if (StringUtils.isBlank(zjgnsrmc) && StringUtils.isNotBlank(zjgorg)) {
            Long orgId = Long.parseLong(zjgorg);
            QFilter orgQFilter = new QFilter("org", "=", orgId);
            // Takes the taxpayer field of the bastax_taxorg row whose org equals the parsed id;
            // the map is left as is when no row matches.
            DynamicObject object = QueryServiceHelper.queryOne("bastax_taxorg", "taxpayer", new QFilter[]{orgQFilter});
            if (ObjectUtils.isNotEmpty(object)) {
                resultMap.put("tcvvt_tras_attached#1#zjgnsrmc", object.getString("taxpayer"));
            }
        }
    }

    /**
     * Check order is enterprise code, stored-record comparison, investor country, head office,
     * then period dates. Each step throws at its first failure, except the field comparison, which
     * gathers every mismatch into one message.
     */
    @Override
    public ValidDataResultVo validExcelData(Map<String, String> excelDataMap, DynamicObject templateContent) {

        String orgName = excelDataMap.get(getSheetName1());
        String orgNumber = excelDataMap.get(getSheetName2());
        String sheetCreditCode = excelDataMap.get(getSheetName8());
        String sheetTaxpayerCode = excelDataMap.get(getSheetName9());
        String sheetCompanyName = excelDataMap.get(getSheetName10());
        String sheetIndustry = excelDataMap.get(getSheetName11());
        String sheetRegisterType = excelDataMap.get(getSheetName12());
        String sheetRegisterTime = excelDataMap.get(getSheetName13());
        String sheetInvestorCountry = excelDataMap.get(getSheetName14());
        String sheetHeadOfficeName = excelDataMap.get(getSheetName15());
        String sheetHeadOfficeCode = excelDataMap.get(getSheetName16());
        String sheetQysdsDeadline = excelDataMap.get(getSheetName17());
        String sheetLegalPeople = excelDataMap.get(getSheetName18());
        String sheetRegisterAddress = excelDataMap.get(getSheetName19());
        String sheetTaxOffice = excelDataMap.get(getSheetName20());
        // Read from a plain key rather than a sheet cell; it is used only in the head-office error
        // messages.
        String originOrgName = excelDataMap.get("originOrgName");

        // "0" is treated like a blank enterprise code.
        if (StringUtils.isBlank(orgNumber) || "0".equals(orgNumber)) {
            throw new KDBizException(ResManager.loadKDString("引入失败,企业主代码不能为空，请输入正确的企业主代码。", "ImportReportPlugin_21", "taxc-bdtaxr-common", new Object[0]));
        } else {
            // The code must exist as a unified social code in bastax_taxorg. That org's id must
            // then appear in the list from getIsTaxpayerOrg, which depends on the current user's
            // import permission.
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("bastax_taxorg", "id,unifiedsocialcode", new QFilter[]{new QFilter("unifiedsocialcode", "=", orgNumber)});
            if (dynamicObject == null) {
                throw new KDBizException(ResManager.loadKDString("引入失败,企业主代码不正确，请输入正确的企业主代码。", "ImportReportPlugin_21", "taxc-bdtaxr-common", new Object[0]));
            }

            List<Long> isTaxpayerOrg = getIsTaxpayerOrg();
            if (!isTaxpayerOrg.contains(dynamicObject.getLong("id"))) {
                throw new KDBizException(ResManager.loadKDString("引入失败,企业主代码不正确，请输入正确的企业主代码。", "ImportReportPlugin_21", "taxc-bdtaxr-common", new Object[0]));
            }
        }

        // Only records flagged tras count. When none exist, the comparison, country and
        // head-office checks are all skipped and only the period checks run.
        QFilter orgQ = new QFilter("taxorg.unifiedsocialcode", "=", orgNumber);
        QFilter qFilter = new QFilter("tras", "=", Boolean.TRUE);
        DynamicObjectCollection results = QueryServiceHelper.query("tctb_tax_main", "id", new QFilter[]{orgQ, qFilter});
        if (ObjectUtils.isNotEmpty(results)) {
            Long id = results.get(0).getLong("id");
            DynamicObject object = BusinessDataServiceHelper.loadSingle(id, "tctb_tax_main");
            String codeandname = object.getString("codeandname.name");
            String registertype = object.getString("registertype.name");
            String registertime = DateUtils.format(object.getDate("registertime"));
            String legalpeople = object.getString("legalpeople");
            String registeraddrdetail = object.getString("registeraddrdetail");
            String taxoffice = object.getString("taxoffice.name");
            String taxpayer = object.getString("taxorg.taxpayer");

            // This loop has no break, so the last qysds row decides the value. A deadline code
            // that createDeadlineMap does not contain yields null, which then differs from any
            // non-blank sheet value.
            String qysdsdeadline = "";
            DynamicObjectCollection collection = object.getDynamicObjectCollection("categoryentryentity");
            for (DynamicObject row : collection) {
                if (StringUtils.equalsIgnoreCase(row.getString("taxtype"), "qysds")) {
                    if (StringUtils.equalsIgnoreCase("0", row.getString("enable"))) {
                        qysdsdeadline = ResManager.loadKDString("不申报", "ImportReportPlugin_21", "taxc-bdtaxr-common", new Object[0]);
                    } else {
                        qysdsdeadline = BizEnumToMapUtils.createDeadlineMap().get(row.getString("deadline"));
                    }
                }
            }

            List<String> messageList = new ArrayList<>(16);

            // The three identity cells are compared even when blank. equalsIgnoreCase treats two
            // nulls as equal and null against text as different, so a blank cell fails unless the
            // stored value is also null.
            if (!StringUtils.equalsIgnoreCase(sheetCreditCode, orgNumber)) {
                messageList.add(ResManager.loadKDString("统一社会信用代码", "ImportReportPlugin_21", "taxc-bdtaxr-common", new Object[0]));
            }

            if (!StringUtils.equalsIgnoreCase(sheetTaxpayerCode, orgNumber)) {
                messageList.add(ResManager.loadKDString("统一社会信用代码(纳税人识别号)", "ImportReportPlugin_21", "taxc-bdtaxr-common", new Object[0]));
            }

            if (!StringUtils.equalsIgnoreCase(sheetCompanyName, taxpayer)) {
                messageList.add(ResManager.loadKDString("企业名称", "ImportReportPlugin_21", "taxc-bdtaxr-common", new Object[0]));
            }

            // The remaining fields are compared only when the sheet cell has text, so leaving a
            // cell empty skips its check.
            if (StringUtils.isNotBlank(sheetIndustry) && !StringUtils.equalsIgnoreCase(sheetIndustry, codeandname)) {
                messageList.add(ResManager.loadKDString("国民经济行业类别", "ImportReportPlugin_21", "taxc-bdtaxr-common", new Object[0]));
            }

            if (StringUtils.isNotBlank(sheetRegisterType) && !StringUtils.equalsIgnoreCase(sheetRegisterType, registertype)) {
                messageList.add(ResManager.loadKDString("企业登记注册类型", "ImportReportPlugin_21", "taxc-bdtaxr-common", new Object[0]));
            }

            if (StringUtils.isNotBlank(sheetRegisterTime) && !StringUtils.equalsIgnoreCase(sheetRegisterTime, registertime)) {
                messageList.add(ResManager.loadKDString("企业营业执照的登记时间", "ImportReportPlugin_21", "taxc-bdtaxr-common", new Object[0]));
            }

            if (StringUtils.isNotBlank(sheetQysdsDeadline) && !StringUtils.equalsIgnoreCase(sheetQysdsDeadline, qysdsdeadline)) {
                messageList.add(ResManager.loadKDString("企业所得税申报周期", "ImportReportPlugin_21", "taxc-bdtaxr-common", new Object[0]));
            }

            if (StringUtils.isNotBlank(sheetLegalPeople) && !StringUtils.equalsIgnoreCase(sheetLegalPeople, legalpeople)) {
                messageList.add(ResManager.loadKDString("法定代表人", "ImportReportPlugin_21", "taxc-bdtaxr-common", new Object[0]));
            }

            if (StringUtils.isNotBlank(sheetRegisterAddress) && !StringUtils.equalsIgnoreCase(sheetRegisterAddress, registeraddrdetail)) {
                messageList.add(ResManager.loadKDString("注册地址", "ImportReportPlugin_21", "taxc-bdtaxr-common", new Object[0]));
            }

            if (StringUtils.isNotBlank(sheetTaxOffice) && !StringUtils.equalsIgnoreCase(sheetTaxOffice, taxoffice)) {
                messageList.add(ResManager.loadKDString("主管税务机关", "ImportReportPlugin_21", "taxc-bdtaxr-common", new Object[0]));
            }

            // Mismatched field labels are joined with commas into a single message, e.g. two
            // mismatches give "label1,label2".
            if (ObjectUtils.isNotEmpty(messageList)) {
                throw new KDBizException(String.format(ResManager.loadKDString("导入%s与纳税主体信息维护不一致，请检查。", "ImportReportPlugin_21", "taxc-bdtaxr-common", new Object[0]), StringUtils.join(messageList, ",")));
            }

            // A country found by name but disabled fails the import; a name with no match passes
            // without error.
            QFilter nameQ = new QFilter("name", "=", sheetInvestorCountry);
            DynamicObjectCollection country = QueryServiceHelper.query("bd_country", "enable", new QFilter[]{nameQ});
            if (ObjectUtils.isNotEmpty(country)) {
                if (!country.get(0).getBoolean("enable")) {
                    throw new KDBizException(String.format(ResManager.loadKDString("主要投资方所属国家或地区：%s已禁用，请检查。", "ImportReportPlugin_21", "taxc-bdtaxr-common", new Object[0]), sheetInvestorCountry));
                }
            }
            // A head-office code without a name is rejected before any lookup.
            if (StringUtils.isNotBlank(sheetHeadOfficeCode) && StringUtils.isBlank(sheetHeadOfficeName)) {
                throw new KDBizException(ResManager.loadKDString("引入失败：总机构统一社会信用代码有值，总机构名称不允许为空。", "ImportReportPlugin_21", "taxc-bdtaxr-common", new Object[0]));
            }

            // Head-office checks use only the first org with that name. Messages show
            // originOrgName, not the name from the sheet (sheetHeadOfficeName).
            if (StringUtils.isNotBlank(sheetHeadOfficeCode) && StringUtils.isNotBlank(sheetHeadOfficeName)) {
                QFilter orgNameQ = new QFilter("org.name", "=", sheetHeadOfficeName);
                DynamicObjectCollection zjgOrgs = QueryServiceHelper.query("bastax_taxorg", "status,unifiedsocialcode", new QFilter[]{orgNameQ});
                if (ObjectUtils.isEmpty(zjgOrgs)) {
                    throw new KDBizException(String.format(ResManager.loadKDString("引入失败,总机构名称%s不存在，请检查。", "ImportReportPlugin_21", "taxc-bdtaxr-common", new Object[0]), originOrgName));
                } else if (!zjgOrgs.get(0).getBoolean("status")) {
                    throw new KDBizException(String.format(ResManager.loadKDString("引入失败,总机构名称%s已禁用，请检查。", "ImportReportPlugin_21", "taxc-bdtaxr-common", new Object[0]), originOrgName));
                }

                // The code is compared, ignoring case, with that of the first org returned for the
                // name.
                if (!StringUtils.equalsIgnoreCase(sheetHeadOfficeCode, zjgOrgs.get(0).getString("unifiedsocialcode"))) {
                    throw new KDBizException(String.format(ResManager.loadKDString("引入失败,总机构统一社会信用代码%1$s与总机构%2$s的统一社会信用代码不一致，请检查", "ImportReportPlugin_21", "taxc-bdtaxr-common", new Object[0]), sheetHeadOfficeCode, originOrgName));
                }
            }
        }

        // Period checks run for every template, but only the two type numbers below add month
        // rules.
        String type = templateContent.getString("type.number");
        //excel中的所属期
        String startDate = excelDataMap.get(getSheetName3());
        String endDate = excelDataMap.get(getSheetName4());
        Date sssqq = formatDateStr(startDate);
        Date sssqz = formatDateStr(endDate);
        // Months 3, 6, 9 and 12 are the quarter-end months used by both rules.
        List<Integer> jdList = new ArrayList<>(4);
        jdList.add(3);
        jdList.add(6);
        jdList.add(9);
        jdList.add(12);
        int monthOfDateStart = DateUtils.getMonthOfDate(sssqq);
        int monthOfDateEnd = DateUtils.getMonthOfDate(sssqz);
        // Start and end must fall in the same month, and that month must not be a quarter end. For
        // example, 2024-02-01 to 2024-02-29 passes, while 2024-03-01 to 2024-03-31 fails.
        if ("zdsybs_yd".equalsIgnoreCase(type)) {
            if (jdList.contains(monthOfDateStart) || monthOfDateStart != monthOfDateEnd) {
                throw new KDBizException(ResManager.loadKDString("税期引入不正确。", "ImportReportPlugin_21", "taxc-bdtaxr-common", new Object[0]));
            }
        } else if ("zdsybs_jd".equalsIgnoreCase(type)) {
            // Start and end must fall in the same quarter-end month. For example, 2024-03-01 to
            // 2024-03-31 passes, while 2024-01-01 to 2024-03-31 fails because month 1 differs from
            // month 3.
            if (!jdList.contains(monthOfDateStart) || monthOfDateStart != monthOfDateEnd) {
                throw new KDBizException(ResManager.loadKDString("税期引入不正确。", "ImportReportPlugin_21", "taxc-bdtaxr-common", new Object[0]));
            }
        }
        return ValidDataResultVo.success();
    }

    //格式化日期字符串
    protected Date formatDateStr(String dateStr) {
        if (StringUtils.isBlank(dateStr)) {
            throw new KDBizException(ResManager.loadKDString("所属期填写错误。", "ImportReportPlugin_19", "taxc-bdtaxr-common", new Object[0]));
        }
        String format = "yyyy-MM-dd";
        // Text containing the localized day character is checked against the Chinese
        // year-month-day pattern; anything else is checked against yyyy-MM-dd.
        if (dateStr.contains(ResManager.loadKDString("日", "ImportReportPlugin_17", "taxc-bdtaxr-common", new Object[0]))) {
            format = DateUtils.YYYYMMDD_CHINESE;
        }
        // Runs before parsing, so text that does not match the chosen pattern already fails here
        // with the format message.
        checkLeapYear(dateStr, format);
        Date date;
        try {
            date = DateUtils.stringToDate(dateStr);
        } catch (Exception e) {
            try {
                date = DateUtils.stringToDate(dateStr, DateUtils.YYYYMMDD_CHINESE);
            } catch (Exception e1) {
                throw new KDBizException(ResManager.loadKDString("属期格式不合法，请严格按照模板格式引入，合法日期格式 xxxx年xx月xx日或yyyy-MM-dd", "ImportReportPlugin_10", "taxc-bdtaxr-common", new Object[0]));
            }
        }
        return date;
    }

    /**
     * Under DateTimeFormatter's default SMART resolver, 2023-02-29 parses as 2023-02-28 instead of
     * failing. The text ending is therefore checked directly against the parsed year's leap
     * status.
     */
    private void checkLeapYear(String dateStr, String format) {
        try {
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(format);
            LocalDate localDate = LocalDate.parse(dateStr, dateTimeFormatter);
            if (!localDate.isLeapYear() && (dateStr.endsWith("-02-29") || dateStr.endsWith(ResManager.loadKDString("年02月29日", "ImportReportPlugin_26",
                    "taxc-bdtaxr-common", new Object[]{})))) {
                throw new KDBizException(ResManager.loadKDString("属期格式不合法，请严格按照模板格式引入，合法日期格式 xxxx年xx月xx日或yyyy-MM-dd", "ImportDeclareReportPlugin_10", "taxc-bdtaxr-common", new Object[0]));
            }
        } catch (Exception e) {
            throw new KDBizException(ResManager.loadKDString("属期格式不合法，请严格按照模板格式引入，合法日期格式 xxxx年xx月xx日或yyyy-MM-dd", "ImportDeclareReportPlugin_10", "taxc-bdtaxr-common", new Object[0]));
        }
    }

    /**
     * Returns org ids from tctb_tax_main records that pass getOrgFilters for enabled taxpayer
     * orgs, limited to the orgs where the current user holds the import permission on
     * tcvvt_tras_declare_list. An empty result at either query gives an empty list, and
     * validExcelData then rejects every enterprise code.
     */
    protected List<Long> getIsTaxpayerOrg() {
        HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgsByUserId("tcvvt", "tcvvt_tras_declare_list", PermItemConst.IMPORT, RequestContext.get().getCurrUserId());
        QFilter istaxpayerQuery = new QFilter("istaxpayer", "=", Boolean.TRUE);
        QFilter status = new QFilter("status", "=", "1");
        DynamicObjectCollection taxOrgs;
        // Without all-org permission the filter is narrowed to the permitted orgs; with none
        // permitted, no taxpayer org qualifies.
        if (EmptyCheckUtils.isNotEmpty(hasPermOrgResult) && !hasPermOrgResult.hasAllOrgPerm()) {
            QFilter authFilter = new QFilter("id", "in", hasPermOrgResult.getHasPermOrgs());
            taxOrgs = QueryServiceHelper.query("bastax_taxorg", "org.id as id", new QFilter[]{istaxpayerQuery, status, authFilter});
        } else {
            taxOrgs = QueryServiceHelper.query("bastax_taxorg", "org.id as id", new QFilter[]{istaxpayerQuery, status});
        }
        if (CollectionUtils.isEmpty(taxOrgs)) {
            return new ArrayList<>();
        }
        // These are the org ids of the enabled taxpayer tax orgs; the next query keeps only those
        // with a tax main record matching getOrgFilters.
        List<Long> ids = taxOrgs.parallelStream().map(s -> s.getLong("id")).collect(Collectors.toList());
        QFilter qFilter = new QFilter("orgid", "in", ids);
        QFilter orgFilters = getOrgFilters(qFilter);
        DynamicObjectCollection results = QueryServiceHelper.query("tctb_tax_main", "orgid as id", new QFilter[]{orgFilters});
        return CollectionUtils.isEmpty(results) ? new ArrayList<>() : results.parallelStream().map(s -> s.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Subclasses can override this to change which tax main records count; this version ANDs a
     * tras = true condition onto the given filter.
     */
    protected QFilter getOrgFilters(QFilter filters) {
        QFilter qFilter = new QFilter("tras", "=", Boolean.TRUE);
        return filters.and(qFilter);
    }

    /**
     * Each helper returns a localized key naming a cell in excelDataMap. String.format with no
     * arguments leaves the text unchanged unless it holds a % sequence.
     */
    private static String getSheetName1() {
        return String.format(ResManager.loadKDString("B1税收表#4#1", "TrasStaffImportHandlerImpl_2", "taxc-tcvvt-formplugin", new Object[]{}));
    }

    private static String getSheetName2() {
        return String.format(ResManager.loadKDString("B1税收表#4#3", "TrasStaffImportHandlerImpl_6", "taxc-tcvvt-formplugin", new Object[]{}));
    }

    /**
     * Period start cell, parsed by formatDateStr; its end counterpart is getSheetName4.
     */
    private static String getSheetName3() {
        return String.format(ResManager.loadKDString("B1税收表#3#1", "TrasStaffImportHandlerImpl_7", "taxc-tcvvt-formplugin", new Object[]{}));
    }

    private static String getSheetName4() {
        return String.format(ResManager.loadKDString("B1税收表#3#3", "TrasStaffImportHandlerImpl_8", "taxc-tcvvt-formplugin", new Object[]{}));
    }

    private static String getSheetName5() {
        return String.format(ResManager.loadKDString("B3财务表#3#2", "TrasStaffImportHandlerImpl_9", "taxc-tcvvt-formplugin", new Object[]{}));
    }

    private static String getSheetName6() {
        return String.format(ResManager.loadKDString("B3财务表#3#3", "TrasStaffImportHandlerImpl_10", "taxc-tcvvt-formplugin", new Object[]{}));
    }

    private static String getSheetName7() {
        return String.format(ResManager.loadKDString("基本信息表#13#4", "TrasStaffImportHandlerImpl_11", "taxc-tcvvt-formplugin", new Object[]{}));
    }

    /**
     * Both this cell and the one from getSheetName9 must equal the enterprise code read through
     * getSheetName2.
     */
    private static String getSheetName8() {
        return String.format(ResManager.loadKDString("基本信息表#2#1", "TrasStaffImportHandlerImpl_12", "taxc-tcvvt-formplugin", new Object[]{}));
    }

    private static String getSheetName9() {
        return String.format(ResManager.loadKDString("基本信息表#3#4", "TrasStaffImportHandlerImpl_13", "taxc-tcvvt-formplugin", new Object[]{}));
    }

    /**
     * Compared with the taxpayer name of the stored record's tax org.
     */
    private static String getSheetName10() {
        return String.format(ResManager.loadKDString("基本信息表#4#4", "TrasStaffImportHandlerImpl_14", "taxc-tcvvt-formplugin", new Object[]{}));
    }

    private static String getSheetName11() {
        return String.format(ResManager.loadKDString("基本信息表#5#4", "TrasStaffImportHandlerImpl_15", "taxc-tcvvt-formplugin", new Object[]{}));
    }

    private static String getSheetName12() {
        return String.format(ResManager.loadKDString("基本信息表#6#4", "TrasStaffImportHandlerImpl_16", "taxc-tcvvt-formplugin", new Object[]{}));
    }

    private static String getSheetName13() {
        return String.format(ResManager.loadKDString("基本信息表#7#4", "TrasStaffImportHandlerImpl_17", "taxc-tcvvt-formplugin", new Object[]{}));
    }

    private static String getSheetName14() {
        return String.format(ResManager.loadKDString("基本信息表#8#4", "TrasStaffImportHandlerImpl_18", "taxc-tcvvt-formplugin", new Object[]{}));
    }

    /**
     * Uses the same text and resource id as getSheetName7, so both return the same key.
     */
    private static String getSheetName15() {
        return String.format(ResManager.loadKDString("基本信息表#13#4", "TrasStaffImportHandlerImpl_11", "taxc-tcvvt-formplugin", new Object[]{}));
    }

    private static String getSheetName16() {
        return String.format(ResManager.loadKDString("基本信息表#14#4", "TrasStaffImportHandlerImpl_19", "taxc-tcvvt-formplugin", new Object[]{}));
    }

    /**
     * Compared with the display text from createDeadlineMap or the localized no-declaration text,
     * not with the numeric codes initImportData writes.
     */
    private static String getSheetName17() {
        return String.format(ResManager.loadKDString("基本信息表#25#4", "TrasStaffImportHandlerImpl_20", "taxc-tcvvt-formplugin", new Object[]{}));
    }

    private static String getSheetName18() {
        return String.format(ResManager.loadKDString("基本信息表#33#4", "TrasStaffImportHandlerImpl_21", "taxc-tcvvt-formplugin", new Object[]{}));
    }

    private static String getSheetName19() {
        return String.format(ResManager.loadKDString("基本信息表#37#4", "TrasStaffImportHandlerImpl_22", "taxc-tcvvt-formplugin", new Object[]{}));
    }

    /**
     * Compared with the tax office name, whereas initImportData fills the matching result field
     * with the tax office id.
     */
    private static String getSheetName20() {
        return String.format(ResManager.loadKDString("基本信息表#40#4", "TrasStaffImportHandlerImpl_23", "taxc-tcvvt-formplugin", new Object[]{}));
    }
}
