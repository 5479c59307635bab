/*
 * Classifies an org's corporate income tax (qysds) declaration for a period. getOrgGroup finds the
 * org's row in tctb_org_group_latest with status 2, billstatus C and a date filter built from
 * endDate. getDeclareCompanyType turns that row's declare and share values into a type code.
 * noNeedApply, getBusinesstype and getDgType build on that code together with isSmallType and
 * lessCurrentApply. Each of these helpers queries the group row again, so one decision can repeat
 * the same lookup several times.
 */
package kd.taxc.bdtaxr.common.tccit.common;

import com.google.common.collect.Lists;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.db.table.tctb.YbnsrService;
import kd.taxc.bdtaxr.common.tctb.common.util.OrgUtils;
import kd.taxc.bdtaxr.common.util.TaxBaseDataUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.param.SystemParamUtil;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

import static java.lang.Boolean.FALSE;
import static java.security.MessageDigest.isEqual;

public class DeclareCompanyTypeUtils {

    /**
     * "2" serves both as the group status filter and as the org row declaration value that marks
     * the summarized kinds; "3" marks the unsummarized ones.
     */
    private static final String STATUS_SUMMARIZE = "2";
    private static final String STATUS_UNSUMMARIZE = "3";

    private static final String WP01 = "WP01";
    private static final String WP11 = "WP11";
    private static final String WP02 = "WP02";
    private static final String WP12 = "WP12";
    private static final String WP03 = "WP03";
    private static final String WP13 = "WP13";
    private static final String WP04 = "WP04";
    private static final String WP14 = "WP14";

    /**
     * Both sides of every string comparison are encoded with this one charset so their bytes line
     * up.
     */
    private static final Charset UTF_8 = StandardCharsets.UTF_8;

    public static DynamicObject getOrgGroup(String orgid, String endDate) {
        // endDate must parse as a date. A blank orgid is queried as org id 0, which yields no row
        // rather than a parse error.
        Date date = DateUtils.stringToDate(endDate);

        //汇算所属期
        QFilter orgFilter = new QFilter("orgrow.orgid", "=", Long.parseLong(StringUtil.isBlank(orgid) ? "0" : orgid));
        QFilter taxtypeFilter = new QFilter("taxtype", QCP.equals, "qysds");
        QFilter statusFilter = new QFilter("status", QCP.equals, STATUS_SUMMARIZE);
        QFilter billstatusFilter = new QFilter("billstatus", QCP.equals, "C");

        // queryOne returns a single row or null. The aliases declare, share, orgid, parentid and
        // effectdate are the names the other methods read.
        return QueryServiceHelper.queryOne("tctb_org_group_latest", "effectdate,orgrow.orgid as orgid,orgrow.shareid as share,orgrow.declaration as declare,orgrow.parentid as parentid,orgrow.orgname as orgname",
                new QFilter[]{taxtypeFilter, orgFilter, statusFilter, billstatusFilter, OrgUtils.getQFilter(date)});
    }


    //判断申报所属企业类型
    public static String getDeclareCompanyType(String orgid, String endDate) {
        DynamicObject orgGroup = getOrgGroup(orgid, endDate);

        // Stays "100" when there is no group row or when declare and share fit none of the four
        // pairs below.
        String declareType = "100";
        if (orgGroup != null) {

            String declaration = orgGroup.getString("declare");
            String share = orgGroup.getString("share");

            // Pairs map as follows: declare "2" with share "true" gives 210, with "false" gives
            // 220; declare "3" with "true" gives 311, with "false" gives 312. Both fields must be
            // non-null once a row is found, because getBytes is called on them.
            if (isEqual(STATUS_SUMMARIZE.getBytes(UTF_8), declaration.getBytes(UTF_8)) && isEqual("true".getBytes(UTF_8), share.getBytes(UTF_8))) {
                declareType = "210";
            } else if (isEqual(STATUS_SUMMARIZE.getBytes(UTF_8), declaration.getBytes(UTF_8)) && isEqual("false".getBytes(UTF_8), share.getBytes(UTF_8))) {
                declareType = "220";
            } else if (isEqual(STATUS_UNSUMMARIZE.getBytes(UTF_8), declaration.getBytes(UTF_8)) && isEqual("true".getBytes(UTF_8), share.getBytes(UTF_8))) {
                declareType = "311";
            } else if (isEqual(STATUS_UNSUMMARIZE.getBytes(UTF_8), declaration.getBytes(UTF_8)) && isEqual("false".getBytes(UTF_8), share.getBytes(UTF_8))) {
                declareType = "312";
            }
        }
        return declareType;
    }

    //生效日期是否早于申报所属年度的第一天
    public static Boolean lessCurrentApply(String orgid, String endDate) {
        DynamicObject orgGroup = getOrgGroup(orgid, endDate);
        if (orgGroup == null) {
            return FALSE;
        }

        Date effectdate = orgGroup.getDate("effectdate");
        Date firstDateOfYear = DateUtils.getFirstDateOfYear(DateUtils.stringToDate(endDate));
        // Strictly before, so an effect date in the year before endDate's year gives TRUE, while
        // one on the first day of endDate's year gives FALSE.
        if (effectdate.before(firstDateOfYear)) {
            return Boolean.TRUE;
        }
        return FALSE;
    }

    public static Boolean isSmallType(String orgid, String startDate, String endDate, Boolean isFz) {
        DynamicObject orgGroup = getOrgGroup(orgid, endDate);
        if (orgGroup == null) {
            return FALSE;
        }
        // A branch (isFz) is judged by its parent org's declaration, and any other org by its own.
        Long id = isFz ? orgGroup.getLong("parentid") : orgGroup.getLong("orgid");

        //预先申报记录
        Map<String, Object> extendParams = new HashMap<String, Object>();
        extendParams.put("declarestatus", "declared");
        // Without a declared qysdsjb record for that id and period, the org cannot count as small.
        DynamicObject dynamicObject = YbnsrService.queryYbnsr(String.valueOf(id), "qysdsjb", startDate, endDate, -12, extendParams);
        if (dynamicObject == null) {
            return FALSE;
        }
        QFilter filter = new QFilter("sbbid", "=", dynamicObject.getString("id"));
        QFilter rowFilter = new QFilter("ewblxh", "=", "1");
        // TRUE only when row ewblxh 1 of that declaration's tccit_qysds_a000000 table has xxwlqy
        // equal to the localized yes label.
        QFilter smallFilter = new QFilter("xxwlqy", "=", ResManager.loadKDString("是", "DeclareCompanyTypeUtils_0", "taxc-bdtaxr-common", new Object[0]));
        DynamicObject object = QueryServiceHelper.queryOne("tccit_qysds_a000000", "xxwlqy", new QFilter[]{filter, rowFilter, smallFilter});
        return object != null;
    }

    public static Boolean noNeedApply(String declareCompanyType, String orgid, String startDate, String endDate) {

        // declareCompanyType must be non-null, and orgid must parse as a long here, unlike in
        // getOrgGroup.
        if (declareCompanyType.equals("312")) {
            return !SystemParamUtil.getZeroDeclareParameter("tccit", "zerodeclare", Long.parseLong(orgid));
        } else {
            //分支成立时间是否小于当前申报所在年度
            Boolean lessCurrentApply = lessCurrentApply(orgid, endDate);
            //是否符合小微型企业 分支或总机构
            Boolean isFz = declareCompanyType.equals("311") || declareCompanyType.equals("312");
            Boolean smallType = isSmallType(orgid, startDate, endDate, isFz);
            // Only type 311 can give TRUE here, and only when it is both effective before the year
            // start and small. A type such as 210 runs both lookups and still gets FALSE.
            return (declareCompanyType.equals("311") && lessCurrentApply && smallType);
        }
    }


    public static String getBusinesstype(String orgId, String startDate, String endDate) {
        String declareCompanyType = getDeclareCompanyType(orgId, endDate);

        // Codes 100, 220 and 230 always map to 1. Code 210 maps to 1 or 2 depending on the org's
        // own small-enterprise check. Code 311 maps to 3. Anything else, such as 312, gives an
        // empty string.
        if ("100".equals(declareCompanyType) || "220".equals(declareCompanyType) || "230".equals(declareCompanyType)) {
            return "1";
        } else if ("210".equals(declareCompanyType)) {
            Boolean smallType = isSmallType(orgId, startDate, endDate, FALSE);
            return smallType ? "1" : "2";
        } else if ("311".equals(declareCompanyType)) {
            return "3";
        }
        return "";
    }

    public static String getDgType(String orgId,String endDate, String flag) {
        DynamicObject taxMain = TaxBaseDataUtils.queryCategoryByTaxtype(Long.parseLong(orgId), "qysds");

        if(taxMain == null){
            return "";
        }

        String residenttype = taxMain.getString("residenttype");
        String levytype = taxMain.getString("levytype");
        // Non-resident status is checked first and wins over any levy type. In every pair, a flag
        // of "year" picks the first code and any other flag picks the second.
        if ("fjmqy".equals(residenttype)) {
            return flag.equals("year") ? WP04 : WP14;
        } else if(levytype.equals("hdzs")) {
            return flag.equals("year") ? WP03 : WP13;
        } else if(levytype.equals("czzs")) {
            String declareCompanyType = getDeclareCompanyType(orgId, endDate);
            // For levy type czzs, the declaration types 100, 210, 220 and 230 get the 01/11 pair,
            // and any other type, including 311 and 312, gets the 02/12 pair.
            if (Lists.newArrayList("100", "210", "220", "230").contains(declareCompanyType)) {
                return flag.equals("year") ? WP01 : WP11;
            }else {
                return flag.equals("year") ? WP02 : WP12;
            }
        }
        // Reached when the levy type is neither hdzs nor czzs and the org is not fjmqy.
        return "";

    }

}
