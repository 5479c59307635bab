package kd.taxc.bdtaxr.common.vo;

/**
 * Business parameters handed to a dynamic-row formula plug-in.
 */
public class BussinessParamsVo {

    /**
     * Kept as text; TaxBaseDataUtils and SystemParamUtil take the org id as Long.
     */
    private String orgId;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
