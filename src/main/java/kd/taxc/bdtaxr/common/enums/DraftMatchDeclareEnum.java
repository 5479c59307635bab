package kd.taxc.bdtaxr.common.enums;

/**
 * Declaration type to the type of the draft (底稿, purpose nssb) it is declared from.
 */
public enum DraftMatchDeclareEnum {
    ZZSYBNSR("zzsybnsr", "draft_zzsybnsr"),
    ZZSXGMNSR("zzsxgmnsr", "draft_zzsxgmnsr"),
    ZZSYBNSR_YBHZ("zzsybnsr_ybhz", "draft_zzsybnsr_ybhz"),
    QYSDSJB("qysdsjb", "draft_qysdsjb"),
    /**
     * Several declaration types share one draft type, so the draft type alone does not tell the
     * declaration type.
     */
    QYSDS_HDZS_JB("qysds_hdzs_jb", "draft_qysdsjb"),
    QYSDSNB("qysdsnb", "draft_qysdsnb"),
    QYSDSNB_FZJG("qysdsnb_fzjg", "draft_qysdsnb");

    private final String declareType;
    private final String draftType;

    DraftMatchDeclareEnum(String declareType, String draftType) {
        this.declareType = declareType;
        this.draftType = draftType;
    }

    /**
     * Null when no draft belongs to the declaration type.
     */
    public static String getDraftByDeclare(String declareType) {
        for (DraftMatchDeclareEnum value : values()) {
            // The first match wins; null matches nothing.
            if (value.declareType.equals(declareType)) {
                return value.draftType;
            }
        }
        return null;
    }
}
