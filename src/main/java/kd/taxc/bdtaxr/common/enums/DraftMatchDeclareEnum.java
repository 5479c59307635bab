package kd.taxc.bdtaxr.common.enums;

/**
 * Declaration type to the type of the draft (底稿, purpose nssb) it is declared from.
 */
public enum DraftMatchDeclareEnum {
    ZZSYBNSR("zzsybnsr", "draft_zzsybnsr"),
    ZZSXGMNSR("zzsxgmnsr", "draft_zzsxgmnsr"),
    ZZSYBNSR_YBHZ("zzsybnsr_ybhz", "draft_zzsybnsr_ybhz"),
    ZZSYBNSR_HZ_ZJG("zzsybnsr_hz_zjg", "draft_zzsybnsr_hz_zjg"),
    ZZSYBNSR_YZ_ZJG("zzsybnsr_yz_zjg", "draft_zzsybnsr_yz_zjg"),
    ZZSYBNSR_YZ_FZJG("zzsybnsr_yz_fzjg", "draft_zzsybnsr_yz_fzjg"),
    QYSDSJB("qysdsjb", "draft_qysdsjb"),
    QYSDS_HDZS_JB("qysds_hdzs_jb", "draft_qysdsjb"),
    QYSDSNB("qysdsnb", "draft_qysdsnb"),
    QYSDSNB_FZJG("qysdsnb_fzjg", "draft_qysdsnb"),
    YHS("yhs", "draft_yhs"),
    XFS("xfs", "draft_xfs"),
    XFSJYPF("xfsjypf", "draft_xfsjypf");

    private final String declareType;
    private final String draftType;

    DraftMatchDeclareEnum(String declareType, String draftType) {
        this.declareType = declareType;
        this.draftType = draftType;
    }

    public String getDeclareType() {
        return declareType;
    }

    public String getDraftType() {
        return draftType;
    }

    /**
     * Null when no draft belongs to the declaration type.
     */
    public static String getDraftByDeclare(String declareType) {
        for (DraftMatchDeclareEnum value : values()) {
            if (value.declareType.equals(declareType)) {
                return value.draftType;
            }
        }
        return null;
    }
}
