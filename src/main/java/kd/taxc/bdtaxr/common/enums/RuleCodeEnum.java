/*
 * Maps rule form ids to rule type codes. getRuleType scans the constants in declaration order and
 * returns the code of the first one whose form id matches, or null when none does. Form ids are
 * distinct, but several codes are shared: VAT_PREPAY and VAT_PREPAY_GX both give
 * RULE-VAT-PREPAY-0001, and RDESD_COST and RDESD_GXGJ both give RULE-COST-RULE.
 */
package kd.taxc.bdtaxr.common.enums;

public enum RuleCodeEnum {
    CIT_PREFERENTIAL("tccit_preferential_item","RULE-CIT-YJ-YHXM"),
    CIT_DEPRECIATE("tccit_depreciate_rule","RULE-CIT-YJ-ZCJSZJTX"),
    VAT_INCOME("tcvat_rule_income", "RULE-VAT-INCOME-0001"),
    VAT_ROLL_OUT("tcvat_rule_rollout", "RULE-VAT-TOIT-0000"),
    VAT_DIFF("tcvat_rule_diff", "RULE-VAT-DIFF-0000"),
    VAT_REDUCE("tcvat_rule_deduction", "RULE-VAT-RELEFS-0000"),
    VAT_PREPAY("tcvat_rule_prepay", "RULE-VAT-PREPAY-0001"),
    VAT_PREPAY_GX("tcvat_rule_prepay_inh", "RULE-VAT-PREPAY-0001"),
    VAT_INPUT("tcvat_rule_deduct", "RULE-VAT-INPUT-0001"),
    ICTM_PRICE("ictm_pricing_rules", "RULE-ICTM-PRICE-0001"),
    CIT_PROFITS_RULE("tccit_profits_rule", "RULE-PROFITS-0001"),
    CIT_OTHER_RULE("tccit_other_rule", "RULE-CIT-YJ-QT"),
    CIT_STANDBOOK_RULE("tccit_standbook_rule_item", "RULE-STANDBOOK-SKFTBLSYS"),
    LVAT_YJ("tcret_lvat_rule","RULE_TCRET_LVAT_YJ"),
    VAT_TZ_APPORTION("tcvat_rule_apportion","RULE-VAT-APPORTION-0001"),
    VAT_TZ_APPORTION_INH("tcvat_rule_apportion_inh","RULE-VAT-APPORTION-0001"),
    RULE_TCRET_FCCZZJ("tcret_rule_fcczzj","RULE_TCRET_FCCZZJ"),
    OTF_WATERFUND("totf_rule_waterfund","RULE_OTF_WATERFUND"),
    VAT_TZ_WKPSR("tcvat_rule_wkpsr","RULE-VAT-UNINRE-0001"),
    VAT_TZ_WKPSR_INH("tcvat_rule_wkpsr_inh","RULE-VAT-UNINRE-0001"),
    OTF_WHSYJSF("totf_rule_whsyjsf","RULE_OTF_WHSYJSFACCOUNT"),
    VAT_NCP_PRODUCT("tcvat_ncp_product_rule","RULE-VAT-NCP-0001"),
    VAT_NCP("tcvat_ncp_rule","RULE-VAT-NCP-0002"),
    RDESD_COST("rdesd_rule_fygjlx","RULE-COST-RULE"),
    RDESD_FYFT("rdesd_rule_fyftgz","RULE-RND-FYFT"),
    VAT_REFUND("tcvat_rule_refund", "RULE-VAT-REFUND-0001"),
    VAT_INVOICEE("tcvat_rule_incomeproject", "RULE-VAT-INVOICE-0001"),
    VAT_INVOICEE_OUT("tcvat_rule_outputproject", "RULE-VAT-INVOICE-0002"),
    RDESD_GXGJ("rdesd_rule_gxfygj","RULE-COST-RULE");

    /**
     * getRuleType matches against this value, so it has to stay unique for each constant to be
     * reachable.
     */
    private String formId;
    private String ruleTypeCode;

    RuleCodeEnum(String formId, String ruleTypeCode) {
        this.formId = formId;
        this.ruleTypeCode = ruleTypeCode;
    }

    public String getFormId() {
        return formId;
    }

    public String getRuleTypeCode() {
        return ruleTypeCode;
    }

    public static String getRuleType(String formId) {
        for (RuleCodeEnum value : values()) {
            // The stored form id is the receiver, so a null argument just fails to match and
            // returns null. Matching is case-sensitive; for example,
            // getRuleType("tcvat_rule_deduct") returns RULE-VAT-INPUT-0001.
            if (value.getFormId().equals(formId)) {
                return value.ruleTypeCode;
            }
        }
        return null;
    }

}
