package kd.taxc.bdtaxr.common.constant;

import kd.taxc.bdtaxr.common.i18n.MultiLangEnumBridge;

/**
 * The tax apps: app id, the tax category (tctb_tax_main categoryentryentity.taxtype) the app
 * declares, and the app's name.
 */
public enum TaxAppEnum {
    /**
     * The app ids are all distinct, so getEnumInstanceByAppid has at most one match.
     */
    TCVAT("tcvat", "zzs", new MultiLangEnumBridge("增值税", "TaxAppEnum_0", "taxc-bdtaxr-common")),
    TCCIT("tccit", "qysds", new MultiLangEnumBridge("企业所得税", "TaxAppEnum_1", "taxc-bdtaxr-common")),
    TCSD("tcsd", "yhs", new MultiLangEnumBridge("印花税", "TaxAppEnum_2", "taxc-bdtaxr-common")),
    TCCT("tcct", "xfs", new MultiLangEnumBridge("消费税", "TaxAppEnum_3", "taxc-bdtaxr-common")),
    /**
     * Property and behaviour taxes are declared together: the category "ccxws" is no single tax of
     * the tax subject, so org checks do not filter by it.
     */
    TCRET("tcret", "ccxws", new MultiLangEnumBridge("财产和行为税", "TaxAppEnum_4", "taxc-bdtaxr-common")),
    TOTF("totf", "qtsf", new MultiLangEnumBridge("其他税费", "TaxAppEnum_5", "taxc-bdtaxr-common"));

    private final String appid;
    private final String categoryCode;
    private final MultiLangEnumBridge name;

    TaxAppEnum(String appid, String categoryCode, MultiLangEnumBridge name) {
        this.appid = appid;
        this.categoryCode = categoryCode;
        this.name = name;
    }

    public String getAppid() {
        return appid;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public String getName() {
        // Loaded on every call, so the name follows the current language, not the one in use at
        // class load.
        return name.loadKDString();
    }

    /**
     * Matches the app id ignoring case; null when no tax app has it.
     */
    public static TaxAppEnum getEnumInstanceByAppid(String appid) {
        for (TaxAppEnum value : values()) {
            // A null app id matches nothing, so the method returns null.
            if (value.appid.equalsIgnoreCase(appid)) {
                return value;
            }
        }
        return null;
    }
}
