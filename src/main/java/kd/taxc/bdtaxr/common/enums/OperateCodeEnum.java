package kd.taxc.bdtaxr.common.enums;

import kd.taxc.bdtaxr.common.i18n.MultiLangEnumBridge;

/**
 * Operation keys of declaration bills and their names.
 */
public enum OperateCodeEnum {
    SUBMIT("submit", new MultiLangEnumBridge("提交", "OperateCodeEnum_1", "taxc-bdtaxr-common")),
    UNSUBMIT("unsubmit", new MultiLangEnumBridge("撤销", "OperateCodeEnum_2", "taxc-bdtaxr-common")),
    AUDIT("audit", new MultiLangEnumBridge("审核", "OperateCodeEnum_3", "taxc-bdtaxr-common")),
    UNAUDIT("unaudit", new MultiLangEnumBridge("反审核", "OperateCodeEnum_4", "taxc-bdtaxr-common"));

    private final String code;
    private final MultiLangEnumBridge name;

    OperateCodeEnum(String code, MultiLangEnumBridge name) {
        this.code = code;
        this.name = name;
    }

    /**
     * The name of an operation key; an unknown key is returned as it is.
     */
    public static String getByCode(String code) {
        for (OperateCodeEnum value : values()) {
            if (value.code.equals(code)) {
                // The name is loaded in the current language at call time.
                return value.name.loadKDString();
            }
        }
        // An unknown or null key is returned as it is.
        return code;
    }
}
