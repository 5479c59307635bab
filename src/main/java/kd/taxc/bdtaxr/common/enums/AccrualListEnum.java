package kd.taxc.bdtaxr.common.enums;

import kd.taxc.bdtaxr.common.constant.BaseTaxCategory;

/**
 * Tax categories with an accrual (计提) draft in the property and behaviour tax app, and the draft
 * type of each.
 */
public enum AccrualListEnum {
    FCS(BaseTaxCategory.FCS, "fcs"),
    CZTDSYS(BaseTaxCategory.CZTDSYS, "cztdsys"),
    YHS(BaseTaxCategory.YHS, "yhs"),
    /**
     * This constant takes BaseTaxCategory.HBS and has draft type "hjbhs".
     */
    HJBHS(BaseTaxCategory.HBS, "hjbhs"),
    CCS(BaseTaxCategory.CCS, "ccs");

    private final Long baseTaxId;
    private final String taxtype;

    AccrualListEnum(Long baseTaxId, String taxtype) {
        this.baseTaxId = baseTaxId;
        this.taxtype = taxtype;
    }

    public String getTaxtype() {
        return taxtype;
    }

    /**
     * Null when the tax category has no accrual draft.
     */
    public static AccrualListEnum valueOfBaseTaxId(Long baseTaxId) {
        for (AccrualListEnum value : values()) {
            // A null argument matches nothing and gives null.
            if (value.baseTaxId.equals(baseTaxId)) {
                return value;
            }
        }
        return null;
    }
}
