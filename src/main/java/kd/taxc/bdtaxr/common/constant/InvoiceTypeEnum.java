/*
 * Enum constants pair an entity id with a comma-separated code string, and getEnumByEntityId
 * resolves the codes from the id.
 */
package kd.taxc.bdtaxr.common.constant;

/**
 * 发票实体与其发票类型编码（逗号分隔）的对应关系
 */
public enum InvoiceTypeEnum {
    SIM_VATINVOICE("sim_vatinvoice", "1,2,3,4,5,15,26,27"),
    RIM_INV_SPECIAL("rim_inv_special","2,4"),
    RIM_INV_ORDINARY("rim_inv_ordinary","1,3"),
    INVOICE_INPUT("tdm_invoice_input", "2,4"),
    INVOICE_OUTPUT("tdm_invoice_output", "1,2,3,4"),
    INVOICE_OUTPUT_SIGN("sim_vatinvoice_output_sig", "1,2,3,4"),
    INVOICE_SIGN_BILL("tcvat_invoice_sign_bill", "1,2,3,4,15,26,27"),

    RIM_INVOICE("rim_invoice", "1,2,3,4,26,27"),

    RIM_INV_ELECTRIC("rim_inv_electric","26,27"),

    RIM_INV_TRANSPORT("rim_inv_transport","16,20")
    ;


    /**
     * Set only by the constructor.
     */
    private String entityId;
    private String invoiceType;

    InvoiceTypeEnum(String entityId, String invoiceType) {
        this.entityId = entityId;
        this.invoiceType = invoiceType;
    }

    /**
     * Returns the code string, not the constant. It scans in declaration order and returns the
     * codes of the first entity id that is equal ignoring case, so "RIM_INV_SPECIAL" gives "2,4".
     * No match, or null input, gives null.
     */
    public static String getEnumByEntityId(String entityId){
        InvoiceTypeEnum[] values = InvoiceTypeEnum.values();
        for (InvoiceTypeEnum value : values) {
            if (value.getEntityId().equalsIgnoreCase(entityId)){
                return value.getInvoiceType();
            }
        }
        return null;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getInvoiceType() {
        return invoiceType;
    }
}
