package kd.taxc.bdtaxr.common.enums;

import kd.taxc.bdtaxr.common.i18n.MultiLangEnumBridge;

/**
 * Tax types of a tax subject's categories (tctb_tax_main categoryentryentity.taxtype) and their
 * titles.
 */
public enum TaxTypeComboEnum {
    ZZS("zzs", new MultiLangEnumBridge("增值税", "TaxTypeComboEnum_0", "taxc-bdtaxr-common")),
    QYSDS("qysds", new MultiLangEnumBridge("企业所得税", "TaxTypeComboEnum_1", "taxc-bdtaxr-common")),
    YHS("yhs", new MultiLangEnumBridge("印花税", "TaxTypeComboEnum_2", "taxc-bdtaxr-common")),
    /**
     * The code is "fcscztdsys" and the title is "房产税".
     */
    FCSCZTDSYS("fcscztdsys", new MultiLangEnumBridge("房产税", "TaxTypeComboEnum_3", "taxc-bdtaxr-common"));

    private final String code;
    private final MultiLangEnumBridge title;

    TaxTypeComboEnum(String code, MultiLangEnumBridge title) {
        this.code = code;
        this.title = title;
    }

    public String getTitle() {
        // Loaded in the current language on each call.
        return title.loadKDString();
    }

    /**
     * Null when no tax type has the code (or the code is null).
     */
    public static TaxTypeComboEnum getEnumByCode(String code) {
        for (TaxTypeComboEnum value : values()) {
            // The first match wins; null gives null.
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
