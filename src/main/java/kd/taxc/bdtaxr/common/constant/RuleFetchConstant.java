/*
 * Form ids for the rule-fetch summary, card, main and dialog pages, held as implicitly public
 * static final strings with no behaviour.
 */
package kd.taxc.bdtaxr.common.constant;

public interface RuleFetchConstant {

    /** 规则取值汇总 */
    String BDTAXR_RULE_FETCH_SUMMARY = "bdtaxr_rule_fetch_summary";
    /** 规则取值卡片页面 */
    String BDTAXR_RULE_FETCH_CARD = "bdtaxr_rule_fetch_card";
    /** 规则取值主界面 */
    String BDTAXR_RULE_FETCH_MAIN = "bdtaxr_rule_fetch_main";
    /** 规则取值对话框 */
    String BDTAXR_RULE_FETCH_DIALOG = "bdtaxr_rule_fetch_dialog";


}
