/*
 * Maps an application id, plus an optional sub-type, to the draft template names that belong to
 * it. Each constant fixes its app id, type and template list where it is declared. valueOfAppId
 * scans the constants in declaration order to pick one.
 */
package kd.taxc.bdtaxr.common.taxdeclare.enums;

import kd.taxc.bdtaxr.common.util.string.StringUtil;

public enum DraftTypeEnum {
    
    TCVAT("tcvat", "nssb", new String[]{"draft_zzsybnsr", "draft_zzsxgmnsr", "draft_zzsybnsr_ybhz", "draft_zzsybnsr_hz_zjg", "draft_zzsybnsr_yz_zjg"}),
    TCVAT_SJJT("tcvat", "sjjt", new String[]{"draft_zzsybnsr_sjjt", "draft_zzsybnsr_ybhz_sjjt", "draft_zzsybnsr_hz_zjg_sjjt", "draft_zzsybnsr_yz_zjg_sjjt", "draft_zzsxgmnsr_sjjt"}),
    TCCIT_QYSDSNB("tccit", "qysdsnb", new String[]{"draft_qysdsnb"}),
    TCCIT_QYSDSJB("tccit", "qysdsjb", new String[]{"draft_qysdsjb"}),
    TAM("tam", null, new String[]{"draft_zzsybnsr", "draft_zzsxgmnsr", "draft_zzsybnsr_ybhz", "draft_zzsybnsr_hz_zjg", "draft_zzsybnsr_yz_zjg", "draft_qysdsnb", "draft_qysdsjb"}),
    TCCT("tcct", null, new String[]{"draft_xfs", "draft_xfsjypf"}),
    TCSD("tcsd", null, new String[]{"draft_yhs"});


    private String appId;
    private String type;
    private String[] templates;

    DraftTypeEnum(String appId, String type, String[] templates) {
        this.appId = appId;
        this.type = type;
        this.templates = templates;
    }

    /**
     * 获取 AppId
     * @return String
     */
	public String getAppId() {
        return appId;
    }

    /**
     * 设置 AppId
     * @param appId
     */
    private void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * 获取 Type
     * @return String
     */
	public String getType() {
        return type;
    }

    /**
     * 设置 Type
     * @param type
     */
    private void setType(String type) {
        this.type = type;
    }

    /**
     * 获取 Templates
     * @return String[]
     */
    public String[] getTemplates() {
        // Returns the constant's own array, so every caller shares the same instance.
        return templates;
    }

    /**
     * 设置 Templates
     * @param templates
     */
    private void setTemplates(String[] templates) {
        this.templates = templates;
    }

    /**
     * Returns the first constant, in declaration order, whose app id equals the argument and whose
     * type is blank or equals the given type, or null if none matches. For example, ("tcvat",
     * "sjjt") skips TCVAT because "nssb" differs and returns TCVAT_SJJT, while ("tam", anything)
     * returns TAM because its type is null. A null appId never matches, because every constant has
     * a non-null app id.
     */
    public static DraftTypeEnum valueOfAppId(String appId,String type) {
        for (DraftTypeEnum draftTypeEnum : values()) {
            String enumType = draftTypeEnum.getType();
            if (draftTypeEnum.getAppId().equals(appId) && (StringUtil.isBlank(enumType) || enumType.equals(type))) {
                return draftTypeEnum;
            }
        }
        return null;
    }
}
