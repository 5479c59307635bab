package kd.taxc.bdtaxr.common.enums;

/**
 * How a tax rule row takes its amount (the datatype combo of the rule entries).
 */
public enum DataType {
    // 直接取数
    ZJQS("1"),
    // 含税价计算税额
    HSJHSSE("2"),
    // 不含税价计算税额
    BHSJHSSE("3");

    /**
     * The value stored by the combo, compared as text.
     */
    private final String code;

    DataType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
