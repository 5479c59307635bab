/*
 * Maps each draft type and declaration type to the form pages that edit, query and display it, and
 * resolves a constant from a type string. Three constructors fill the fields: five arguments leave
 * draftQueryPage and draftPurpose null, six leave only draftPurpose null, and seven set
 * draftPurpose, which only the "sjjt" constants use. Each lookup scans values() in declaration
 * order, returns the first match and falls back to DEFAULT. Where a type string repeats, the
 * earlier constant wins, so the order of the constants is part of the behaviour.
 */
package kd.taxc.bdtaxr.common.enums;

/**
 * 草稿和申报表适应的草稿和申报页面的映射
 *
 */
public enum TemplateEnum {
    /**
     * ZZSYBNSR and ZZSYBNSR_SJJT share the declaration type "zzsybnsr"; the one-argument declare
     * lookup returns ZZSYBNSR because it comes first, and only the purpose-aware lookup reaches
     * the sjjt variant.
     */
    ZZSYBNSR("draft_zzsybnsr", "tcvat_draft_page", "tcvat_query_ybnsr", "zzsybnsr", "tcvat_declare_home", "tcvat_declare_show"),
    ZZSYBNSR_SJJT("draft_zzsybnsr_sjjt", "tcvat_draft_page_sjjt", "tcvat_sjjt_draft_query", "zzsybnsr", "tcvat_declare_home", "tcvat_declare_show", "sjjt"),
    ZZSYJSKB("zzsyjskb", "tcvat_draft_page", "tcvat_query_ybnsr", "zzsyjskb", "tcvat_prepay_declare_home", "bdtaxr_declare_old"),
    /**
     * First constant with an empty draftType, so getEnumByDraftType("") returns ZZSYBNSR_ZJG
     * rather than DEFAULT.
     */
    ZZSYBNSR_ZJG("", "", "tcvat_query_ybnsr", "zzsybnsr_zjg", "tcvat_declare_home", "tcvat_declare_show"),
    ZZSYBNSR_FZJG("", "", "tcvat_query_ybnsr", "zzsybnsr_fzjg", "tcvat_declare_home", "tcvat_declare_show"),
    ZZSYBNSR_YBHZ("draft_zzsybnsr_ybhz", "tcvat_draft_page", "tcvat_query_ybnsr", "zzsybnsr_ybhz", "tcvat_declare_home", "tcvat_declare_show"),
    ZZSYBNSR_YBHZ_SJJT("draft_zzsybnsr_ybhz_sjjt", "tcvat_draft_page_sjjt", "tcvat_sjjt_draft_query", "zzsybnsr_ybhz", "tcvat_declare_home", "tcvat_declare_show","sjjt"),
    ZZSYBNSR_HZ_ZJG("draft_zzsybnsr_hz_zjg", "tcvat_draft_page", "tcvat_query_ybnsr", "zzsybnsr_hz_zjg", "tcvat_declare_home", "tcvat_declare_show"),
    ZZSYBNSR_HZ_ZJG_SJJT("draft_zzsybnsr_hz_zjg_sjjt", "tcvat_draft_page_sjjt", "tcvat_sjjt_draft_query", "zzsybnsr_hz_zjg", "tcvat_declare_home", "tcvat_declare_show","sjjt"),
    ZZSYBNSR_YZ_ZJG("draft_zzsybnsr_yz_zjg", "tcvat_draft_page", "tcvat_query_ybnsr", "zzsybnsr_yz_zjg", "tcvat_declare_home", "tcvat_declare_show"),
    ZZSYBNSR_YZ_ZJG_SJJT("draft_zzsybnsr_yz_zjg_sjjt", "tcvat_draft_page_sjjt", "tcvat_sjjt_draft_query", "zzsybnsr_yz_zjg", "tcvat_declare_home", "tcvat_declare_show","sjjt"),
    ZZSYBNSR_YZ_FZJG("draft_zzsybnsr_yz_fzjg", "tcvat_draft_page", "tcvat_query_ybnsr", "zzsybnsr_yz_fzjg", "tcvat_declare_home", "tcvat_declare_show"),
    ZZSXGMNSR("draft_zzsxgmnsr", "tcvat_draft_page", "tcvat_query_ybnsr", "zzsxgmnsr", "tcvat_declare_home", "tcvat_declare_show"),
    ZZSXGMNSR_SJJT("draft_zzsxgmnsr_sjjt", "tcvat_draft_page_sjjt", "tcvat_sjjt_draft_query", "zzsxgmnsr", "tcvat_declare_home", "tcvat_declare_show", "sjjt"),

    /**
     * QYSDSJB and QYSDS_HDZS_JB share "draft_qysdsjb", so a draft-type lookup always yields
     * QYSDSJB; QYSDS_HDZS_JB is reachable only through its declaration type "qysds_hdzs_jb".
     */
    QYSDSJB("draft_qysdsjb", "tccit_seasonal_declare", "tccit_seasonal_dg_bill", "qysdsjb", "tccit_seasonal_declare2", "tccit_declare_show"),

    QYSDS_HDZS_JB("draft_qysdsjb", "tccit_seasonal_declare", "tccit_seasonal_dg_bill", "qysds_hdzs_jb", "tccit_seasonal_declare2", "tccit_declare_show"),


    /**
     * Same pairing as above: "draft_qysdsnb" resolves to QYSDSNB, while QYSDSNB_FZJG is found only
     * by "qysdsnb_fzjg".
     */
    QYSDSNB("draft_qysdsnb", "tccit_mainpage", "tccit_year_dg_bill", "qysdsnb", "tccit_newmainpage", "bdtaxr_declare_show"),

    QYSDSNB_FZJG("draft_qysdsnb", "tccit_mainpage", "tccit_year_dg_bill", "qysdsnb_fzjg", "tccit_newmainpage", "bdtaxr_declare_show"),

    YHS("draft_yhs", "tcsd_draft_page", "tcsd_declare_draft", "yhs", "tcsd_declare_sbbbz", "tcsd_declare_show"),
    XFS("draft_xfs", "tcct_draft_edit", "tcct_draft_query", "xfs", "tcct_declare_new", "tcct_declare_show"),
    XFSJYPF("draft_xfsjypf", "tcct_draft_edit", "tcct_draft_query", "xfsjypf", "tcct_declare_new", "tcct_declare_show"),

    /**
     * Five-argument form: the third value is the declaration type, not a query page, and
     * draftQueryPage stays null.
     */
    FJSF("", "", "fjsf", "tcvat_declare_edit", "bdtaxr_declare_show"),

    TCEPT("", "", "tcept", "totf_tcret_delare_home", "bdtaxr_declare_show"),
    TCRT("", "", "tcrt", "totf_tcrt_declare_home", "bdtaxr_declare_show"),
    TCVVT("", "", "tcvvt", "totf_tcvvt_declare_home", "bdtaxr_declare_show"),
    YYS("", "", "yys", "totf_yys_declare_home", "bdtaxr_declare_show"),
    CCXWS("", "", "ccxws", "tcret_pbt_declare_home", "tcret_declare_show"),
    LAT_YJ("", "", "latyj", "tcret_yj_declare", ""),
    LAT_QS("", "", "latqs", "tcret_qs_declare", ""),
    LAT_YWP("", "", "latwp", "tcret_wp_declare", ""),
    TCWAT_DECLARE_A("", "", "szys_a", "tcwat_declare_home", "tcwat_declare_show"),
    TCWAT_DECLARE_B("", "", "szys_b", "tcwat_declare_home", "tcwat_declare_show"),

    /**
     * Draft page set but draft type empty, so these three can be resolved only by declaration
     * type.
     */
    DRAWBACK("", "tcetr_ckts_dgdj", "drawback", "tcetr_declare_edit", "tcetr_declare_show"),
    ETRSC("", "tcetr_manufacturer_draft", "etrsc", "tcetr_declare_edit", "tcetr_declare_show"),
    ETRSCSUM("", "tcetr_manufacturer_draft", "etrscsum", "tcetr_declare_edit", "tcetr_declare_show"),

    DKDJ("", "tcnfep_withhold_remit", "dkdj", "tcnfep_dkdj_declare", "bdtaxr_declare_show"),
    KJQYSDS("", "", "kjqysds", "tcnfep_kjqysds_declare", "tcnfep_kjqysds_declare_show"),

    QTSF_TYSBB("", "", "qtsf_tysbb", "totf_ghjfsljs_declare", "bdtaxr_declare_show"),
    QTSF_FSSTYSBB("", "", "qtsf_fsstysbb", "totf_tyfsssr_declare", "bdtaxr_declare_show"),
    WHSYJSF("", "", "whsyjsf", "totf_whsyjsf_declare", "bdtaxr_declare_show"),

    QHJTYDBS("", "tcvvt_qhmonthly", "qhjtydbs", "tcvvt_qhmonthly", "bdtaxr_declare_show"),

    ZDSYBS_YD("", "tcvvt_tras_staff", "zdsybs_yd", "tcvvt_tras_staff", "bdtaxr_declare_show"),
    ZDSYBS_JD("", "tcvvt_tras_staff", "zdsybs_jd", "tcvvt_tras_staff", "bdtaxr_declare_show"),

    FR0001("","","FR0001","tcvvt_mainpage","tcvvt_mainpage"),
    FR0002("","","FR0002","tcvvt_mainpage","tcvvt_mainpage"),
    FR0003("","","FR0003","tcvvt_mainpage","tcvvt_mainpage"),
    FR0004("","","FR0004","tcvvt_mainpage","tcvvt_mainpage"),
    FR0011("","","FR0011","tcvvt_mainpage","tcvvt_mainpage"),
    /**
     * Five-argument form with a draft type, so SDSJT_BD and SDSJT_JT are found by either lookup
     * while their draftQueryPage is null.
     */
    SDSJT_BD("sdsjt_bd", "itp_papers_edit", "sdsjt_bd", "itp_papers_edit", "itp_papers_edit"),
    SDSJT_JT("sdsjt_jt", "itp_papers_edit", "sdsjt_jt", "itp_papers_edit", "itp_papers_edit"),
    SDSJT("", "", "sdsjt", "itp_papers_edit", "itp_papers_edit"),
    Overseas_CIT("Overseas_CIT", "gtcp_accrual_declare_than", "Overseas_CIT", "gtcp_normal_declare","gtcp_normal_declare"),

    Overseas_VAT("Overseas_VAT","gtcp_accrual_declare_than", "Overseas_VAT", "gtcp_normal_declare", "gtcp_normal_declare"),

    Overseas_USA_CIT("USA_CIT","gtcp_accrual_declare_than", "USA_CIT", "gtcp_normal_declare","gtcp_normal_declare"),

    OVERSEAS("","" , "overseas", "gtcp_normal_declare","gtcp_normal_declare"),
    Overseas_VAT_RTA("Overseas_VAT_RTA","gtcp_jt_declare_than", "Overseas_VAT_RTA", "gtcp_jt_declare_than", "gtcp_jt_declare_than"),
    Overseas_CIT_RTA("Overseas_CIT_RTA","gtcp_jt_declare_than", "Overseas_CIT_RTA", "gtcp_jt_declare_than", "gtcp_jt_declare_than"),
    Overseas_USA_CIT_RTA("USA_CIT_RTA","gtcp_jt_declare_than", "USA_CIT_RTA", "gtcp_jt_declare_than","gtcp_jt_declare_than"),

    OVERSEAS_JT("overseas_jt","gtcp_accrual_declare_than", "overseas_jt", "gtcp_accrual_declare_than","gtcp_accrual_declare_than"),
    GTCP_JTYSBBD("gtcp_jtysbbd","gtcp_jt_declare_than", "gtcp_jtysbbd", "gtcp_jt_declare_than","gtcp_jt_declare_than"),
    HNTE_FZZHZ("hnte_fzzhz","rdesd_fzz_create_gx", "hnte_fzzhz", "rdesd_fzz_create_gx","rdesd_fzz_create_gx"),
    RDESD_GXQYYHMX("rdesd_gxqyyhmx","rdesd_gxqyyhmxb_edit", "rdesd_gxqyyhmx", "rdesd_gxqyyhmxb_edit","rdesd_gxqyyhmxb_edit"),
    /**
     * Edit page and show page differ here, unlike JTYSBBD_JT and JTYSBBD, which use one page for
     * both.
     */
    JTYSBBD_BD("","", "jtysbbd_bd", "itp_accrual_declare_than","itp_papers_edit"),
    JTYSBBD_JT("","", "jtysbbd_jt", "itp_accrual_declare_than","itp_accrual_declare_than"),
    JTYSBBD("","", "jtysbbd", "itp_accrual_declare_than","itp_accrual_declare_than"),
    RDESD_YHMX("","", "rdesd_yhmx", "rdesd_yhmxb_edit","rdesd_yhmxb_edit"),





    /**
     * Fallback of all three lookups; its declareType is empty and no earlier constant has an empty
     * declareType, so getEnumByDeclareType("") returns DEFAULT by an actual match.
     */
    DEFAULT("", "", "", "bdtaxr_declare_edit", "bdtaxr_declare_show"),


    TCVAT_TAXREFUND("", "tcvat_tax_refund_manage_a", "tcvat_taxrefund", "tcvat_taxrefund_edit", "tcvat_taxrefund_edit"),


    /**
     * Six-argument form: the three leading empties are draftType, draftPage and draftQueryPage, so
     * "ncpdg" is the declaration type and draftPurpose stays null.
     */
    ZZSNCPHDKCJSDG("", "", "", "ncpdg", "tcvat_ncp_deduction_edit","tcvat_ncp_deduction_edit"),
    JZJT_TSJSDG("", "", "", "jzjt_tsjsdg", "tcvat_jzjt_draft_edit","tcvat_jzjt_draft_edit"),
    JZJT_TSSQB("", "", "", "jzjt_tssqb", "tcvat_jzjt_tssqb_edit","tcvat_jzjt_tssqb_edit"),
    TOTF_CJRJYBZJ("","","totf_cjrjybzj","totf_cjrjybzj_declare","bdtaxr_declare_show")
    ;


    //草稿模板适用的草稿单据id
    private String draftType;
    //草稿模板页面
    private String draftPage;
    //草稿模板查询模板-订购
    private String draftQueryPage;
    //申报表类型
    private String declareType;
    //申报表模板页面
    private String declarePage;
    //申报表查看
    private String declareShowPage;

    //草稿业务类型，判断是否为三级集团
    private String draftPurpose;

    /**
     * Leaves draftQueryPage and draftPurpose null, so these constants return null from
     * getDraftQueryPage and pass the non-sjjt lookup.
     */
    private TemplateEnum(String draftType,
                         String draftPage,
                         String declareType,
                         String declarePage,
                         String declareShowPage
    ) {
        this.draftType = draftType;
        this.draftPage = draftPage;
        this.declareType = declareType;
        this.declarePage = declarePage;
        this.declareShowPage = declareShowPage;
    }

    /**
     * Leaves draftPurpose null, which the two-argument lookup treats as not sjjt.
     */
    private TemplateEnum(String draftType,
                         String draftPage,
                         String draftQueryPage,
                         String declareType,
                         String declarePage,
                         String declareShowPage
    ) {
        this.draftType = draftType;
        this.draftPage = draftPage;
        this.draftQueryPage = draftQueryPage;
        this.declareType = declareType;
        this.declarePage = declarePage;
        this.declareShowPage = declareShowPage;
    }
    /**
     * Used only by constants whose last value is "sjjt", the marker the purpose-aware lookup
     * selects on.
     */
    private TemplateEnum(String draftType,
                         String draftPage,
                         String draftQueryPage,
                         String declareType,
                         String declarePage,
                         String declareShowPage,
                         String draftPurpose
    ){
        this.draftType = draftType;
        this.draftPage = draftPage;
        this.draftQueryPage = draftQueryPage;
        this.declareType = declareType;
        this.declarePage = declarePage;
        this.declareShowPage = declareShowPage;
        this.draftPurpose = draftPurpose;
    }

    /**
     * Null for every constant built with five or six arguments.
     */
    public String getDraftPurpose() {
        return draftPurpose;
    }

    public String getDraftType() {
        return draftType;
    }

    public String getDraftPage() {
        return draftPage;
    }

    /**
     * Null for constants built with the five-argument constructor.
     */
    public String getDraftQueryPage() {
        return draftQueryPage;
    }

    public String getDeclareType() {
        return declareType;
    }

    public String getDeclarePage() {
        return declarePage;
    }

    public String getDeclareShowPage() {
        return declareShowPage;
    }

    /**
     * draftType must not be null because equals is called on it; matching is exact and
     * case-sensitive.
     */
    public static TemplateEnum getEnumByDraftType(String draftType) {
        for (TemplateEnum value : values()) {
            if (draftType.equals(value.getDraftType()))
                return value;
        }
        return DEFAULT;
    }

    /**
     * Ignores draftPurpose and returns the first constant with this declaration type, so
     * "zzsybnsr" gives ZZSYBNSR, not ZZSYBNSR_SJJT; a null argument throws NullPointerException.
     */
    public static TemplateEnum getEnumByDeclareType(String declareType) {
        for (TemplateEnum value : values()) {
            if (declareType.equals(value.getDeclareType()))
                return value;
        }
        return DEFAULT;
    }

    public static TemplateEnum getEnumByDeclareType(String declareType,String draftPurpose){
        // draftPurpose must be non-null; any value other than "sjjt", including an empty string,
        // takes the non-sjjt branch.
        if( draftPurpose.equals("sjjt") ){
            //增值税三级集团申报及其汇总申报直接使用单独的模板  故这边需要获取草稿业务类型为三级集团的值
            for (TemplateEnum value : values()) {
                // Example: ("zzsybnsr_ybhz", "sjjt") skips ZZSYBNSR_YBHZ and returns
                // ZZSYBNSR_YBHZ_SJJT; a type with no sjjt variant, such as "xfs", finds nothing
                // here and gets DEFAULT.
                if (declareType.equals(value.getDeclareType()) && "sjjt".equals(value.getDraftPurpose()))
                    return value;
            }
        }else {
            for (TemplateEnum value : values()) {
                // Constants with a null draftPurpose pass this test, so ("zzsybnsr", "") returns
                // ZZSYBNSR and never the sjjt entry.
                if (declareType.equals(value.getDeclareType()) && !"sjjt".equals(value.getDraftPurpose()))
                    return value;
            }
        }
        // Reached when the chosen branch finds no match, even if a constant with that declaration
        // type exists under the other purpose.
        return DEFAULT;
    }
}
