package kd.taxc.bdtaxr.common.enums;

/**
 * Declaration template type to the table type (tax type) whose elements are refreshed when a
 * declaration of that template changes.
 */
public enum TableTypeMapTemplateTypeEnum {
    /**
     * Many template types share the table type "zzs"; a change to any of them refreshes the same
     * elements.
     */
    ZZSYBNSR("zzsybnsr", "zzs"),
    ZZSXGMNSR("zzsxgmnsr", "zzs"),
    ZZSYBNSR_YBHZ("zzsybnsr_ybhz", "zzs"),
    ZZSYBNSR_HZ_ZJG("zzsybnsr_hz_zjg", "zzs"),
    ZZSYBNSR_YZ_ZJG("zzsybnsr_yz_zjg", "zzs"),
    ZZSYBNSR_YZ_FZJG("zzsybnsr_yz_fzjg", "zzs"),
    ZZSYJSKB("zzsyjskb", "zzs"),
    FJSF("fjsf", "fjsf"),
    /**
     * The five income tax templates all refresh "qysds".
     */
    QYSDSJB("qysdsjb", "qysds"),
    QYSDS_HDZS_JB("qysds_hdzs_jb", "qysds"),
    QYSDSNB("qysdsnb", "qysds"),
    QYSDSNB_FZJG("qysdsnb_fzjg", "qysds"),
    QYSDS_HDZS_NB("qysds_hdzs_nb", "qysds"),
    YHS("yhs", "yhs"),
    XFS("xfs", "xfs"),
    XFSJYPF("xfsjypf", "xfs"),
    CCXWS("ccxws", "ccxws");

    private final String templateType;
    private final String tableType;

    TableTypeMapTemplateTypeEnum(String templateType, String tableType) {
        this.templateType = templateType;
        this.tableType = tableType;
    }

    public String getTableType() {
        return tableType;
    }

    /**
     * Null when the template type has no table type.
     */
    public static TableTypeMapTemplateTypeEnum getEnumByTemplateType(String templateType) {
        for (TableTypeMapTemplateTypeEnum value : values()) {
            // Null or unknown types give null.
            if (value.templateType.equals(templateType)) {
                return value;
            }
        }
        return null;
    }
}
