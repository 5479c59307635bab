/*
 * Each rule type pairs a lookup name with the entity id of its entry. valueOfName turns a name
 * back into a constant and falls back to ALL.
 */
package kd.taxc.bdtaxr.common.constant;

public enum RuleTypeEnum {

    /**
     * 全部
     */
    ALL("all", null),

    /**
     * 收入规则
     */
    INCOME("income", "tcvat_rule_income"),

    /**
     * 进项规则
     */
    DEDUCT("deduct", "tcvat_rule_deduct"),

    /**
     * 进项转出规则
     */
    ROLL_OUT("rollout", "tcvat_rule_rollout"),
    /**
     * 差额规则
     */
    DIFF("diff", "tcvat_rule_diff"),
    /**
     * 减免税规则
     */
    REDUCE("deduction", "tcvat_rule_deduction"),
    
    /**
     * 预缴规则
     */
    PREPAY("prepay", "tcvat_rule_prepay"),
    
    /**
   	 * 分摊规则
   	 */
    APPORTION("apportion", "tcvat_rule_apportion"),
    
    /**
   	 * 未开票收入规则
   	 */
    WKPSR("wkpsr", "tcvat_rule_wkpsr"),
    
    /**
   	 * 农产品规则
   	 */
    NCPXM("ncpxm", "tcvat_ncp_rule"),
    
    /**
   	 * 农产品产品规则
   	 */
    NCP_CPXM("cpxm", "tcvat_ncp_product_rule"),

    /**
     * 退税规则
     */
    REFUND("refund", "tcvat_rule_refund"),
    /**
   	 * 进项项目规则
   	 */
    JXXM("jxxm", "tcvat_rule_incomeproject"),
    
    /**
   	 * 销项项目规则
   	 */
    XXXM("xxxm", "tcvat_rule_outputproject");

    /**
     * 规则类型名称
     */
    private String name;

    /**
     * 分录实体名称
     */
    private String entry;

    RuleTypeEnum(String name, String entry) {
        this.name = name;
        this.entry = entry;
    }

    public String getName() {
        return name;
    }

    /**
     * ALL has a null entry, so this returns null for it; every other constant returns a tcvat_
     * entity id.
     */
    public String getEntry() {
        return entry;
    }

    /**
     * Exact, case-sensitive scan in declaration order. "diff" gives DIFF, while "Diff", an unknown
     * name or null all give ALL, so a miss can't be told apart from asking for "all".
     */
    public static RuleTypeEnum valueOfName(String name) {
        RuleTypeEnum[] values = RuleTypeEnum.values();
        for (RuleTypeEnum value : values) {
            if (value.getName().equals(name)) {
                return value;
            }
        }
        return ALL;
    }
}
