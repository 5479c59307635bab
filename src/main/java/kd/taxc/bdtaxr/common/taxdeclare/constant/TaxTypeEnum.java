/*
 * Maps each tax application id to the template codes it covers; valueOfAppId turns an id string
 * into its constant, whose templates can then be read. One template code may sit under several
 * constants, for example fjsf is listed under TCVAT, TCCT, TOTF, TAM and TSATE.
 */
package kd.taxc.bdtaxr.common.taxdeclare.constant;

public enum TaxTypeEnum {
    TCVAT("tcvat", new String[] { "zzsybnsr", "zzsxgmnsr", "fjsf", "zzsybnsr_ybhz", "zzsybnsr_hz_zjg", "zzsybnsr_yz_zjg", "zzsybnsr_yz_fzjg" }),
    TCCITYJ("tccit_yj", new String[] { "qysdsjb", "qysds_hdzs_jb" }),
    TCCITHJ("tccit_hj", new String[] { "qysdsnb", "qysdsnb_fzjg", "qysds_hdzs_nb" }),
    TCSD("tcsd", new String[] { "yhs" }),
    TCRET("tcret", new String[] { "ccxws" }),
    TCRET_LAT("tcret_lat", new String[] { "latyj", "latqs", "latwp" }),
    TCCT("tcct", new String[] { "xfs", "xfsjypf", "fjsf" }),
    /**
     * The string tcvvt is both a template here and the app id of TCVVT_, so template codes and app
     * ids can share a string.
     */
    TOTF("totf", new String[] { "fjsf", "tcept", "tcrt", "yys", "tcvvt", "tvpt"}),
    TCVVT_("tcvvt", new String[] { "qhjtbs", "zdsybsqyxxb"}),
    TAM("tam", new String[] { "qysdsjb", "qysds_hdzs_jb", "qysdsnb", "qysdsnb_fzjg", "qysds_hdzs_nb", "zzsybnsr", "zzsxgmnsr", "fjsf", "zzsybnsr_ybhz","zzsybnsr_hz_zjg", "ccxws", "zzsybnsr_yz_zjg", "zzsybnsr_yz_fzjg",
            "qtsf_tysbb", "qtsf_fsstysbb", "whsyjsf", "FR0001", "FR0002", "FR0003", "FR0004", "szys_a", "szys_b" }),

    TSATE("tsate", new String[]{"zzsybnsr", "zzsybnsr_zjg", "zzsybnsr_fzjg", "zzsxgmnsr", "fjsf", "zzsybnsr_ybhz", "qysdsjb", "qysdsnb", "qysdsnb_fzjg", "qysds_hdzs_jb", "qysds_hdzs_nb", "ccxws", "yhs", "fcscztdsys"});
    private String appId;

    private String[] templates;

    private TaxTypeEnum(String appId, String[] templates) {
        this.appId = appId;
        this.templates = templates;
    }

    public String getAppId() {
        return this.appId;
    }

    private void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Returns the constant's own array, so an element a caller overwrites changes the list for
     * every later caller.
     */
    public String[] getTemplates() {
        return this.templates;
    }

    private void setTemplates(String[] templates) {
        this.templates = templates;
    }


    /**
     * Scans the constants in declaration order. The app ids are all distinct, so at most one
     * constant matches. An unknown or null id gives null, because the constant's id is the
     * receiver of equals.
     */
    public static TaxTypeEnum valueOfAppId(String appId) {
        for (TaxTypeEnum taxTypeEnum : values()) {
            if (taxTypeEnum.getAppId().equals(appId)) {
                return taxTypeEnum;
            }
        }
        return null;
    }
}
