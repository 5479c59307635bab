package kd.taxc.bdtaxr.common.errorcode;

/**
 * Codes of refused results (TaxResult.getCode()).
 */
public enum TaxcErrorCode {
    /**
     * The org's tax subject record exists but is not audited.
     */
    TAXC_BILLSTATUS_CODE("taxc_billstatus");

    /**
     * The string TaxResult.getCode() carries for this refusal; callers compare codes against it.
     */
    private final String code;

    TaxcErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
