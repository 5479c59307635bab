/*
 * Plain carrier with no checks, for one declaration being imported. Every field is null until set,
 * including resultMap, so readers must handle a missing period, org or data map.
 */
package kd.taxc.bdtaxr.common.vo;

import java.util.Date;
import java.util.Map;

/**
 * One declaration being imported from Excel: org, period, template type, tax authority, business
 * number and the data mapped to "entity#row#field" keys.
 */
public class ImportDataVo {

    private String orgId;
    private String orgName;
    /**
     * The period bounds as Date; nothing here checks that startDate is not after endDate.
     */
    private Date startDate;
    private Date endDate;
    // template type number, as tcvat_nsrxx.type holds it
    private String templateTypeId;
    private String taxauthority;
    private String businessno;
    /**
     * Values are cell text, so numbers stay as written, e.g. "12.5". Keys look like
     * "tcvat_nsrxx#1#bqybtse": entity, row number, field.
     */
    private Map<String, String> resultMap;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getTemplateTypeId() {
        return templateTypeId;
    }

    public void setTemplateTypeId(String templateTypeId) {
        this.templateTypeId = templateTypeId;
    }

    public String getTaxauthority() {
        return taxauthority;
    }

    public void setTaxauthority(String taxauthority) {
        this.taxauthority = taxauthority;
    }

    public String getBusinessno() {
        return businessno;
    }

    public void setBusinessno(String businessno) {
        this.businessno = businessno;
    }

    /**
     * Returns the stored map itself. A step that writes computed keys into it changes this object,
     * as the import calculation service does with the map it is given.
     */
    public Map<String, String> getResultMap() {
        return resultMap;
    }

    public void setResultMap(Map<String, String> resultMap) {
        this.resultMap = resultMap;
    }
}
