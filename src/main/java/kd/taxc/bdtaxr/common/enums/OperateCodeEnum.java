package kd.taxc.bdtaxr.common.enums;

import kd.taxc.bdtaxr.common.i18n.MultiLangEnumBridge;

/**
 * Operation keys of declaration bills and their names.
 */
public enum OperateCodeEnum {
    SAVE("save", new MultiLangEnumBridge("保存", "OperateCodeEnum_0", "taxc-bdtaxr-common")),
    SUBMIT("submit", new MultiLangEnumBridge("提交", "OperateCodeEnum_1", "taxc-bdtaxr-common")),
    UNSUBMIT("unsubmit", new MultiLangEnumBridge("撤销", "OperateCodeEnum_2", "taxc-bdtaxr-common")),
    AUDIT("audit", new MultiLangEnumBridge("审核", "OperateCodeEnum_3", "taxc-bdtaxr-common")),
    UNAUDIT("unaudit", new MultiLangEnumBridge("反审核", "OperateCodeEnum_4", "taxc-bdtaxr-common")),
    DELETE("delete", new MultiLangEnumBridge("删除", "OperateCodeEnum_5", "taxc-bdtaxr-common"));

    private final String code;
    private final MultiLangEnumBridge name;

    OperateCodeEnum(String code, MultiLangEnumBridge name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name.loadKDString();
    }

    /**
     * The name of an operation key; an unknown key is returned as it is.
     */
    public static String getByCode(String code) {
        for (OperateCodeEnum value : values()) {
            if (value.code.equals(code)) {
                return value.getName();
            }
        }
        return code;
    }
}
