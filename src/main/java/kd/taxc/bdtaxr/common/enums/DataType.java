package kd.taxc.bdtaxr.common.enums;

import kd.taxc.bdtaxr.common.i18n.MultiLangEnumBridge;

/**
 * How a tax rule row takes its amount (the datatype combo of the rule entries).
 */
public enum DataType {
    // 直接取数
    ZJQS("1", new MultiLangEnumBridge("直接取数", "DataType_0", "taxc-bdtaxr-common")),
    // 含税价计算税额
    HSJHSSE("2", new MultiLangEnumBridge("含税价计算税额", "DataType_1", "taxc-bdtaxr-common")),
    // 不含税价计算税额
    BHSJHSSE("3", new MultiLangEnumBridge("不含税价计算税额", "DataType_2", "taxc-bdtaxr-common"));

    private final String code;
    private final MultiLangEnumBridge name;

    DataType(String code, MultiLangEnumBridge name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name.loadKDString();
    }
}
