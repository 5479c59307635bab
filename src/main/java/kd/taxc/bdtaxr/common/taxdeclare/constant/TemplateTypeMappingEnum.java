/*
 * Pairs each report template code with a multilingual description bridge and finds descriptions by
 * code. getDescByCode walks the constants, compares each code with the argument, and asks the
 * matching constant for text through getDescription, so the text is produced at lookup time rather
 * than stored in the enum. Codes from TaxTypeEnum template lists resolve here when a constant
 * carries the same string. Codes listed there but absent here, such as zzsybnsr_zjg or FR0001,
 * come back as an empty string.
 */
package kd.taxc.bdtaxr.common.taxdeclare.constant;

import kd.taxc.bdtaxr.common.i18n.MultiLangEnumBridge;

/**
 * @Description 模板编码code与报表描述的映射
 */
public enum TemplateTypeMappingEnum {

    /**
     * Each constant holds a lowercase code as used in template lists, plus a bridge built from
     * three strings. The second string is distinct across all constants, while many constants
     * share the third.
     */
    ZZSYBNSR("zzsybnsr", new MultiLangEnumBridge("增值税一般纳税人", "TemplateTypeMappingEnum_1", "taxc-tdm-formplugin")),
    ZZSXGMNSR("zzsxgmnsr", new MultiLangEnumBridge("增值税小规模纳税人", "TemplateTypeMappingEnum_2", "taxc-tdm-formplugin")),
    FJSF("fjsf", new MultiLangEnumBridge("附加税费", "TemplateTypeMappingEnum_3", "taxc-tdm-formplugin")),
    ZZSYBNSR_FZJG("zzsybnsr_fzjg", new MultiLangEnumBridge("一般纳税人分支机构汇总申报", "TemplateTypeMappingEnum_4", "taxc-tdm-formplugin")),
    ZZSYBNSR_YBHZ("zzsybnsr_ybhz", new MultiLangEnumBridge("一般纳税人总机构一般企业汇总申报", "TemplateTypeMappingEnum_5", "taxc-tdm-formplugin")),
    ZZSYBNSR_HZ_ZJG("zzsybnsr_hz_zjg", new MultiLangEnumBridge("一般企业汇总申报仅汇总", "TemplateTypeMappingEnum_28", "taxc-tdm-formplugin")),
    ZZSYBNSR_YZ_ZJG("zzsybnsr_yz_zjg", new MultiLangEnumBridge("一般企业汇总申报预征方式总机构", "TemplateTypeMappingEnum_20", "taxc-bdtaxr-common")),
    ZZSYBNSR_YZ_FZJG("zzsybnsr_yz_fzjg", new MultiLangEnumBridge("一般企业汇总申报预征方式分支机构", "TemplateTypeMappingEnum_21", "taxc-bdtaxr-common")),

    QYSDSJB("qysdsjb", new MultiLangEnumBridge("企业所得税季报", "TemplateTypeMappingEnum_6", "taxc-tdm-formplugin")),
    QYSDS_HDZS_JB("qysds_hdzs_jb", new MultiLangEnumBridge("核定所得税季报", "TemplateTypeMappingEnum_7", "taxc-tdm-formplugin")),
    QYSDSNB("qysdsnb", new MultiLangEnumBridge("企业所得税年报", "TemplateTypeMappingEnum_8", "taxc-tdm-formplugin")),
    QYSDSNB_FZJG("qysdsnb_fzjg", new MultiLangEnumBridge("分支机构企业所得税年报", "TemplateTypeMappingEnum_9", "taxc-tdm-formplugin")),
    QYSDS_HDZS_NB("qysds_hdzs_nb", new MultiLangEnumBridge("核定所得税年报", "TemplateTypeMappingEnum_10", "taxc-tdm-formplugin")),

    CCXWS("ccxws", new MultiLangEnumBridge("财产和行为税申报表", "TemplateTypeMappingEnum_11", "taxc-tdm-formplugin")),
    YHS("yhs", new MultiLangEnumBridge("印花税", "TemplateTypeMappingEnum_12", "taxc-tdm-formplugin")),
    FCSCZTDSYS("fcscztdsys", new MultiLangEnumBridge("房产及城镇土地使用税", "TemplateTypeMappingEnum_13", "taxc-tdm-formplugin")),

    SZYSA("szys_a", new MultiLangEnumBridge("水资源税纳税申报表A", "TemplateTypeMappingEnum_29", "taxc-tdm-formplugin")),
    SZYSB("szys_b", new MultiLangEnumBridge("水资源税纳税申报表B", "TemplateTypeMappingEnum_30", "taxc-tdm-formplugin")),
    LATQS("latqs", new MultiLangEnumBridge("土地增值税清算税源", "TemplateTypeMappingEnum_31", "taxc-tdm-formplugin")),
    LATYJ("latyj", new MultiLangEnumBridge("土地增值税预缴税源", "TemplateTypeMappingEnum_32", "taxc-tdm-formplugin")),
    LATWP("latwp", new MultiLangEnumBridge("土地增值税尾盘税源", "TemplateTypeMappingEnum_33", "taxc-tdm-formplugin")),
    TCEPT("tcept", new MultiLangEnumBridge("环保税", "TemplateTypeMappingEnum_34", "taxc-tdm-formplugin")),
    TCRT("tcrt", new MultiLangEnumBridge("资源税    ", "TemplateTypeMappingEnum_35", "taxc-tdm-formplugin")),
    YYS("yys", new MultiLangEnumBridge("烟叶税", "TemplateTypeMappingEnum_36", "taxc-tdm-formplugin")),
    TCVVT("tcvvt", new MultiLangEnumBridge("车船税", "TemplateTypeMappingEnum_37", "taxc-tdm-formplugin")),
    TVPT("tvpt", new MultiLangEnumBridge("车辆购置税", "TemplateTypeMappingEnum_14", "taxc-tdm-common")),
    DRAWBACK("drawback", new MultiLangEnumBridge("出口退税", "TemplateTypeMappingEnum_15", "taxc-bdtaxr-common")),
    DKDJ("dkdj", new MultiLangEnumBridge("代扣代缴", "TemplateTypeMappingEnum_16", "taxc-bdtaxr-common")),
    KJQYSDS("kjqysds", new MultiLangEnumBridge("扣缴企业所得税报告", "TemplateTypeMappingEnum_38", "taxc-bdtaxr-common")),
    ETRSC("etrsc", new MultiLangEnumBridge("生产企业出口退税明细", "TemplateTypeMappingEnum_18", "taxc-bdtaxr-common")),
    ETRSCSUM("etrscsum", new MultiLangEnumBridge("生产企业出口退税汇总", "TemplateTypeMappingEnum_19", "taxc-bdtaxr-common")),
    QTSF_TYSBB("qtsf_tysbb", new MultiLangEnumBridge("通用申报表（税及附征税费）", "TemplateTypeMappingEnum_17", "taxc-bdtaxr-common")),
    QTSF_FSSTYSBB("qtsf_fsstysbb", new MultiLangEnumBridge("非税收入通用申报表", "TemplateTypeMappingEnum_39", "taxc-bdtaxr-common")),
    WHSYJSF("whsyjsf", new MultiLangEnumBridge("文化事业建设费", "TemplateTypeMappingEnum_40", "taxc-bdtaxr-common")),
    QHJTYDBS("qhjtydbs", new MultiLangEnumBridge("千户集团报送", "TemplateTypeMappingEnum_41", "taxc-bdtaxr-common")),
    ZDSYBS_YD("zdsybs_yd", new MultiLangEnumBridge("重点税源报表(月度)", "TemplateTypeMappingEnum_42", "taxc-bdtaxr-common")),
    ZDSYBS_JD("zdsybs_jd", new MultiLangEnumBridge("重点税源报表（季度）", "TemplateTypeMappingEnum_43", "taxc-bdtaxr-common")),
    SDSJT_BD("sdsjt_bd", new MultiLangEnumBridge("所得税计提(本地)", "TemplateTypeMappingEnum_44", "taxc-bdtaxr-common")),
    SDSJT_JT("sdsjt_jt", new MultiLangEnumBridge("所得税计提(集团)", "TemplateTypeMappingEnum_45", "taxc-bdtaxr-common")),
    JTYSBBD_BD("jtysbbd_bd", new MultiLangEnumBridge("计提与申报比对（本地）", "TemplateTypeMappingEnum_46", "taxc-bdtaxr-common")),
    JTYSBBD_JT("jtysbbd_jt", new MultiLangEnumBridge("计提与申报比对（集团）", "TemplateTypeMappingEnum_47", "taxc-bdtaxr-common")),
    RDESD_YHMX("rdesd_yhmx", new MultiLangEnumBridge("研发加计优惠明细表", "TemplateTypeMappingEnum_25", "taxc-bdtaxr-common")),
    TCVAT_TAXREFUND("tcvat_taxrefund", new MultiLangEnumBridge("退（抵）税申请表", "TemplateTypeMappingEnum_26", "taxc-bdtaxr-common")),
    TOTF_CJRJYBZJ("totf_cjrjybzj", new MultiLangEnumBridge("残疾人就业保障金缴费申报表", "TemplateTypeMappingEnum_27", "taxc-bdtaxr-common")),
    /**
     * The constant name and the code differ here: getDescByCode needs hnte_fzzhz, while the
     * built-in valueOf needs RDESD_HNTE_FZZHZ.
     */
    RDESD_HNTE_FZZHZ("hnte_fzzhz", new MultiLangEnumBridge("高新辅助账汇总表", "TemplateTypeMappingEnum_48", "taxc-bdtaxr-common")),
    RDESD_GXQYYHMX("rdesd_gxqyyhmx", new MultiLangEnumBridge("高新技术企业优惠明细表", "TemplateTypeMappingEnum_49", "taxc-bdtaxr-common")),
    /**
     * The comma after the last constant before this semicolon is legal Java, so a new constant can
     * be added above it without editing the previous line.
     */
    ;

    /**
     * code is the key for getDescByCode. Every code is distinct across constants, so a lookup
     * matches at most one of them.
     */
    private String code;
    /**
     * The bridge holds the description source; the enum keeps no resolved text of its own.
     */
    private MultiLangEnumBridge bridge;

    TemplateTypeMappingEnum(String code, MultiLangEnumBridge bridge) {
        this.code = code;
        this.bridge = bridge;
    }

    /**
     * Calls the bridge's loadKDString on every call instead of caching the result in the constant,
     * so repeated calls go back to the bridge each time.
     */
    public String getDescription() {
        return bridge.loadKDString();
    }

    public String getCode() {
        return code;
    }

    /**
     * Runs a linear, case-sensitive scan. For example, fjsf returns the FJSF constant's bridge
     * text. An unknown code, a differently cased code or null returns an empty string, never null,
     * because the constant's code is the receiver of equals.
     */
    public static String getDescByCode(String code) {
        TemplateTypeMappingEnum[] values = TemplateTypeMappingEnum.values();
        for (TemplateTypeMappingEnum value : values) {
            if (value.getCode().equals(code)) {
                return value.getDescription();
            }
        }
        // Callers cannot tell a missing code from one whose description is empty, since both come
        // back as an empty string here.
        return "";
    }
}
