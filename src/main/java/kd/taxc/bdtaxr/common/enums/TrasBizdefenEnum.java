/*
 * Maps each business-defined parameter of the relation tree to a fixed number string, a numeric id
 * and a multilingual display name, and resolves an id from a number. Each number shown is the
 * shared prefix tcvvt_tras_attached#1# followed by the constant's own name. getIdByNumber matches
 * that full string, so a lookup by the bare constant name finds nothing.
 */
package kd.taxc.bdtaxr.common.enums;

import kd.taxc.bdtaxr.common.i18n.MultiLangEnumBridge;

/**
 * 关系树业务自定义参数特性编码与id
 */
public enum TrasBizdefenEnum {
    // 混合所有制企业所属经济类型
    hhsyqqqssjjlx("tcvvt_tras_attached#1#hhsyqqqssjjlx", 1500108120574521344L, new MultiLangEnumBridge("混合所有制企业所属经济类型","TrasBizdefenEnum_0","taxc-bdtaxr-common")),
    // 集团公司情况
    jtgsqk("tcvvt_tras_attached#1#jtgsqk", 1500108305048399872L, new MultiLangEnumBridge("集团公司情况","TrasBizdefenEnum_1","taxc-bdtaxr-common")),
    // 所属企业集团
    ssqyjt("tcvvt_tras_attached#1#ssqyjt", 1500108458920636416L, new MultiLangEnumBridge("所属企业集团","TrasBizdefenEnum_2","taxc-bdtaxr-common")),
    // 增值税缴纳方式
    zzsjnfs("tcvvt_tras_attached#1#zzsjnfs", 1500108608682455040L, new MultiLangEnumBridge("增值税缴纳方式","TrasBizdefenEnum_3","taxc-bdtaxr-common")),
    // 消费税缴纳方式
    xfsjnfs("tcvvt_tras_attached#1#xfsjnfs", 1500108909984231424L, new MultiLangEnumBridge("消费税缴纳方式","TrasBizdefenEnum_4","taxc-bdtaxr-common")),
    // 企业所得税缴纳方式
    qysdsjnfs("tcvvt_tras_attached#1#qysdsjnfs", 1500109183998111744L, new MultiLangEnumBridge("企业所得税缴纳方式","TrasBizdefenEnum_5","taxc-bdtaxr-common")),
    // 企业所得税优惠政策形式
    qysdsyhzcxs("tcvvt_tras_attached#1#qysdsyhzcxs", 1502972040955963392L, new MultiLangEnumBridge("企业所得税优惠政策形式","TrasBizdefenEnum_6","taxc-bdtaxr-common")),
    // 企业规模-工信部标准
    qygm("tcvvt_tras_attached#1#qygm", 1500110554763767808L, new MultiLangEnumBridge("企业规模（工业和信息化部标准）","TrasBizdefenEnum_7","taxc-bdtaxr-common")),
    // 上市公司上市地区
    ssgsssdq("tcvvt_tras_attached#1#ssgsssdq", 1500773012666900480L, new MultiLangEnumBridge("上市公司上市地区","TrasBizdefenEnum_8","taxc-bdtaxr-common")),
    // 是否自贸区企业
    sfzmqqy("tcvvt_tras_attached#1#sfzmqqy", 1500110689551921152L, new MultiLangEnumBridge("是否自贸区企业","TrasBizdefenEnum_9","taxc-bdtaxr-common")),
    // 企业财务核算方式及报表期
    qycwhsfsjbbq("tcvvt_tras_attached#1#qycwhsfsjbbq", 1500110810843049984L, new MultiLangEnumBridge("企业财务核算方式及报表期","TrasBizdefenEnum_10","taxc-bdtaxr-common")),
    // 执行企业会计制度或准则
    zxqyhjzzhzz("tcvvt_tras_attached#1#zxqyhjzzhzz", 1500112130119430144L, new MultiLangEnumBridge("执行企业会计制度或准则","TrasBizdefenEnum_11","taxc-bdtaxr-common")),
    // 企业经营状态
    qyjyzt("tcvvt_tras_attached#1#qyjyzt", 1500112250596618240L, new MultiLangEnumBridge("企业经营状态","TrasBizdefenEnum_12","taxc-bdtaxr-common")),
    // 采集级次
    cjjc("tcvvt_tras_attached#1#cjjc", 1500112385066004480L, new MultiLangEnumBridge("采集级次","TrasBizdefenEnum_13","taxc-bdtaxr-common")),
    // 增值税优惠政策形式
    zzsyhzcxs("tcvvt_tras_attached#1#zzsyhzcxs", 1506050567490023424L, new MultiLangEnumBridge("增值税优惠政策形式","TrasBizdefenEnum_14","taxc-bdtaxr-common")),
    // 增值税出口退税方式
    zzscktsfs("tcvvt_tras_attached#1#zzscktsfs", 1508765115602947072L, new MultiLangEnumBridge("增值税出口退税方式","TrasBizdefenEnum_15","taxc-bdtaxr-common")),
    // 增值税申报周期
    zzsdeadline("tcvvt_tras_attached#1#zzsdeadline", 1528090006973869056L, new MultiLangEnumBridge("增值税申报周期","TrasBizdefenEnum_16","taxc-bdtaxr-common")),
    /**
     * The semicolon closes the constant list; new constants go above it, each with a number
     * distinct from the others, because getIdByNumber returns the first match in declaration
     * order.
     */
    ;
    /**
     * These fields are assigned only by the constructor and have no setters, so each constant
     * keeps the values it was declared with.
     */
    private String number;
    private Long id;
    private MultiLangEnumBridge bizdefName;

    TrasBizdefenEnum(String number, Long id, MultiLangEnumBridge bizdefName) {
        this.number = number;
        this.id = id;
        this.bizdefName = bizdefName;
    }

    public String getNumber() {
        return this.number;
    }

    public Long getId() {
        return this.id;
    }

    /**
     * Returns the bridge rather than loaded text; ZspmEnum.getName shows the loadKDString call
     * that turns such a bridge into a string.
     */
    public MultiLangEnumBridge getBizdefName() {
        return this.bizdefName;
    }

    /**
     * Linear scan over values() comparing the full number exactly; for example
     * "tcvvt_tras_attached#1#jtgsqk" yields jtgsqk's id, while "jtgsqk" alone matches nothing. A
     * null argument throws NullPointerException on the first comparison, because equals is invoked
     * on the argument.
     */
    public static Long getIdByNumber(String number) {
        for (TrasBizdefenEnum value : TrasBizdefenEnum.values()) {
            if (number.equals(value.getNumber())) {
                return value.getId();
            }
        }
        // 0L, not null, signals no match, so callers must test for zero rather than null before
        // using the id.
        return 0L;
    }


}
