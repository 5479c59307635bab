/*
 * Carries one declaration request: org, period dates as text, template id and type, and the check
 * formulas JSON once it has been read. It is serializable, so every field must stay serializable.
 */
package kd.taxc.bdtaxr.common.declare.model.request;

import java.io.Serializable;

/**
 * A request about one declaration: org, period, template and the check formulas (JSON) once read.
 */
public class DeclareRequestModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long orgId;
    /**
     * The period start and end dates are kept as text, and InitParamsService copies them into
     * parameters unchanged.
     */
    private String skssqq;
    private String skssqz;
    private Long templateId;
    private String templateType;
    /**
     * Stays null until the check formulas are loaded into the request.
     */
    private String checkFormula;

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getSkssqq() {
        return skssqq;
    }

    public void setSkssqq(String skssqq) {
        this.skssqq = skssqq;
    }

    public String getSkssqz() {
        return skssqz;
    }

    public void setSkssqz(String skssqz) {
        this.skssqz = skssqz;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public String getCheckFormula() {
        return checkFormula;
    }

    public void setCheckFormula(String checkFormula) {
        this.checkFormula = checkFormula;
    }
}
