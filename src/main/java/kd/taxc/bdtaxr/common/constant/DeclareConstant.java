/*
 * Shared constants for the declaration screens: parameter keys, entity and form ids, bill,
 * declaration and payment status codes, tag keys and file limits. Three methods return localized
 * labels through ResManager. All fields are static, and nearly all are final strings matched by
 * exact value.
 */
package kd.taxc.bdtaxr.common.constant;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

public class DeclareConstant {

    /**
     * Parameter keys. Lookups are exact and case-sensitive, so other code has to match these
     * values, not the constant names.
     */
    public static final String PARAM_TEMPLATE_ID = "templateid";
    public static final String PARAM_TEMPLATE_TYPE = "templatetype";
    public static final String PARAM_TAX_TYPE = "taxtype";
    public static final String PARAM_TCRET_TYPE = "tcrettype";
    // 纳税人类型
    public static final String PARAM_TAX_PAYER_TYPE = "taxPayerType";
    public static final String PARAM_STATUS_CLASS = "statusclass";
    public static final String PARAM_FOCUS_PAGE = "focuspage";
    public static final String PARAM_TOTAL_STEPS = "totalsteps";
    public static final String PARAM_ORG = "orgid";
    public static final String PARAM_SKSSQQ = "skssqq";
    public static final String PARAM_SKSSQZ = "skssqz";
    public static final String PARAM_DECLAREDATE = "declaredate";
    public static final String PARAM_TAXLIMIT = "taxlimit";
    public static final String PARAM_REFRESH = "refresh";
    public static final String PARAM_READONLY = "readonly";
    public static final String PARAM_OPERATION = "operation";//自定义操作名称
    public static final String CUSTOM_EVENT = "customEvent";//自定义操作事件回调
    public static final String PARAM_SHEETID = "sheetid";
    public static final String PARAM_SHEETNAME = "sheetname";
    public static final String PARAM_CHANGED_SAVE = "changedsave";
    public static final String PARAM_NEED_WARN = "needwarn";
    public static final String PARAM_NEED_REMARK = "needremark";
    /**
     * Also mixed case: the value starts with a capital P.
     */
    public static final String PARAM_PARENT_CACHE = "ParentCache";//获取父页面缓存
    /**
     * Same value as FIELD_SBBID, and PARAM_CELLID has the same value as FIELD_CELLID, so either
     * constant of a pair finds the same key.
     */
    public static final String PARAM_SBBID = "sbbid";//申报表id
    public static final String PARAM_BILLNO = "billno";
    public static final String PARAM_CELLID = "cellid";//申报表cellid
    public static final String PARAM_REMARK = "remark";
    /**
     * The value is "rootPageId", which does not follow the constant name.
     */
    public static final String PARAM_PARENT_PAGEID = "rootPageId";

    /**
     * Name of a save method, stored as a plain string.
     */
    public static final String METHOD_SAVE = "saveClick";

    //主表
    public static final String ENTITY_MAIN = "tcvat_nsrxx";
    //申报风险
    public static final String ENTITY_RISK_BILL = "bdtaxr_declare_risk";
    //税局申报表
    public static final String ENTITY_TAXBUREAU = "bdtaxr_taxbureau_sbb";


    public static final String ENTITY_HISTORY_SBB = "bdtaxr_history_sbb";
    //模板维护
    public static final String ENTITY_TEMPLATE = "bdtaxr_template_main";
    public static final String ENTITY_TEMPLATE_OLD = "tpo_template_old";
    public static final String ENTITY_TEMPLATE_TYPE = "tpo_template_type";
    //公式维护
    public static final String ENTITY_FORMULA = "bdtaxr_formula_edit";
    //申报历史
    public static final String ENTITY_HISTORY = "tctb_declare_his";
    //申报表批注
    public static final String FORM_REMARK = "bdtaxr_declare_remark";
    /**
     * Form ids. HISTORY_DECLARE shares the bdtaxr_history_sbb prefix with ENTITY_HISTORY_SBB, but
     * the two are separate ids.
     */
    public static final String FORM_DETAIL = "bdtaxr_declare_detail";
    public static final String FORM_DECLARE = "bdtaxr_declare_old";
    public static final String HISTORY_DECLARE = "bdtaxr_history_sbb_view";
    public static final String FIELD_SBBID = "sbbid";
    public static final String FIELD_CELLID = "cellid";
    public static final String FIELD_MODIFYTYPE = "modifytype";
    //单据状态
    //暂存
    public static final String BILL_STATUS_TEMP = "A";
    //已提交
    public static final String BILL_STATUS_SUBMIT = "B";
    //已审核
    public static final String BILL_STATUS_ADUDIT = "C";
    //申报状态
    //编制中
    public static final String DECLARE_STATUS_EDITING = "editing";
    //已申报
    public static final String DECLARE_STATUS_DECLARED = "declared";
    //已提交
    public static final String DECLARE_STATUS_SUBMITTED = "submitted";
    //导入中
    public static final String DECLARE_STATUS_IMPORTING = "importing";
    //正在申报
    public static final String DECLARE_STATUS_DECLARING = "declaring";
    //申报失败
    public static final String DECLARE_STATUS_FAILED = "declarefailed";
    //组织国家
    public static final String PARAM_COUNTRY_TYPE = "country";
    //申报方式
    //手工申报
    public static final String DECLARE_TYPE_MANUAL = "0";
    //直连申报
    public static final String DECLARE_TYPE_DIRECT = "1";
    //缴款方式
    //手工缴款
    public static final String PAY_TYPE_MANUAL = "0";
    //直连缴款
    public static final String PAY_TYPE_DIRECT = "1";
    //银银缴款
    public static final String PAY_TYPE_YY = "2";
    //缴款状态
    public static final String PAY_STATUS_UNPAID = "unpaid";
    /**
     * Payment status codes are plain strings. The PAY_STATUS_YY_ values further down are distinct,
     * such as "yypaid", so a check for "paid" doesn't match them.
     */
    public static final String PAY_STATUS_PAID = "paid";
    public static final String PAY_STATUS_PAYING = "paying";
    public static final String PAY_STATUS_FAILED = "payfailed";
    public static final String PAY_STATUS_NO = "nopay";
    //银银缴款状态
    //银银缴款失败
    public static final String PAY_STATUS_YY_FAILED = "yypayfailed";
    //银银缴款成功
    public static final String PAY_STATUS_YY_PAID = "yypaid";
    // 集团组织
    public static final String PARAM_GROUP_ORG = "grouporgid";
    // 集团
    public static final String PARAM_GROUP = "groupid";
    public static final String PARAM_SUBMITTED_TYPE = "submittedType";
    /**
     * "3" is also the value of DECLARE_DATA_TYPE_TAXBUREAU, and "0", "1" and "2" recur across the
     * declaration, payment and data type groups. A value alone doesn't tell which group it came
     * from, so compare it only within one group.
     */
    public static final String GROUP_SUBMITTED_TYPE_VALUE = "3";

    public static final String ENTITY_TEMPLATE_DYNAMIC = "tctb_template_float";
    public static final String ENTITY_TEMPLATE_FLOAT_SETTING = "tpo_template_floatset";
    public static final String JSMS_EXT_VAL = "jsmsextval";
    public static final String SWSXDM = "swsxdm";
    //pageid
    public static final String DECLARE_PAGE_ID = "declarepageid";
    //自动申报
    public static final String DECLARE_DATA_TYPE_AUTO = "1";
    //非自动申报
    public static final String DECLARE_DATA_TYPE_UNAUTO = "2";
    //税局
    public static final String DECLARE_DATA_TYPE_TAXBUREAU = "3";

    /**
     * These codes are kept as strings, so they must be compared as text: "1" and "01" differ.
     */
    public static final String DECLARE_DEFAULT_SBLX = "1";

    public static final String DECLARE_DEFAULT_SERIALNO = "0";
    public static final String DECLARE_ACSB = "2";
    //申报表编制
    public static final String FORM_DECLARE_EDITING = "bdtaxr_declare_edit";

    //编码
    public static final String TEMPLATE_NUMBER = "number";
    //名称
    public static final String TEMPLATE_NAME = "name";
    //模板标志属性
    public static final String CONTENT_TAG = "content_tag";//申报表属性标识
    public static final String FORMULA_TAG = "formula_tag";//申报表公式标识
    public static final String DATA_TAG = "data_tag";//申报数据标识

    public static final String DYN_ROW_DATA = "dyn_row_data";//动态行申报数据标识
    public static final String MAIN_DATA_ID = "maindataid";
    public static final String DECLARE_MONTH = "declaremonth";//申报月份标识

    //缴款记录
    public static final String BDTAXR_PAY_RECORD = "bdtaxr_pay_record";
    /**
     * The key "saveDone" is mixed case, like customEvent above.
     */
    public static final String SAVE_DONE = "saveDone";
    //缓存申报表数据
    public static final String DECLARE_REQUEST_DATA = "declareRequestData";

    /**
     * ResManager.loadKDString takes the default text, the resource id and the project name. The
     * three getters differ only in those arguments, each using its own id from DeclareConstant_0
     * to DeclareConstant_2.
     */
    public static String getDeclaredDatdCn() {
        return ResManager.loadKDString("申报数据", "DeclareConstant_0", "taxc-bdtaxr-common");
    }

    public static String getTaxDeclareCn() {
        return ResManager.loadKDString("纳税申报", "DeclareConstant_1", "taxc-bdtaxr-common");
    }

    public static String getDeclaredEditingCn() {
        return ResManager.loadKDString("申报表编制", "DeclareConstant_2", "taxc-bdtaxr-common");
    }

    /**
     * Holds five entity ids. Arrays.asList makes the list fixed-size, so set works but add or
     * remove throws UnsupportedOperationException. Two of the ids, tctb_declare_entry and
     * tcnfep_kjqysds_entity, also appear as the entity part of formula keys in
     * ImportReportCalService.
     */
    public static List<String> LONG_SBBID_ENTITIES = Arrays.asList("tctb_declare_entry", "tcnfep_declare_entry", "tcnfep_kjqysds_entity", "totf_sjfzsf_dtb", "tcvat_wkpsr_listentry");
    /**
     * Lowercase extension, including its leading dot.
     */
    public final static String DECALRE_SUFFIX = ".xlsx";
    /**
     * 1048576 * 20 = 20971520 bytes. The product is computed as an int, well under the int limit,
     * and then widened to long.
     */
    public final static long DECLARE_LIMIT_SIZE = 1048576 * 20;//限制为20M

}
