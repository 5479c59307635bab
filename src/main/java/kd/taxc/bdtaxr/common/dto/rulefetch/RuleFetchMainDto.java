/*
 * Serializable root of a rule-fetch document: org id, the skssqq/skssqz dates, template id, saved
 * document id, datastatus, purpose and the list of RuleFetchCellSummaryDto cells. It is built
 * either from explicit values or from a parameter map. The map constructor parses the ids as
 * longs, turns the date strings into dates through DateUtils.stringToDate, maps the isCal flag
 * onto datastatus, and reads purpose from a nested businessParams map.
 */
package kd.taxc.bdtaxr.common.dto.rulefetch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.util.date.DateUtils;

/**
 * @Description: 规则取数单 DTO
 */

public class RuleFetchMainDto implements Serializable {
    /**
     * Fixed serialization id. Changing it breaks deserialization of stored documents.
     */
    private static final long serialVersionUID = -1111444978808794251L;
    private Long orgId;
    private Date skssqq;
    private Date skssqz;
    private Long ruleFetchMainId; //保存的单据标识
    private Long templateId;
    /**
     * Every constructor keeps this default except the map constructor. That one writes "0" when
     * isCal is true and "1" when it is false.
     */
    private String datastatus = "0"; //草稿；归档;
    /**
     * Replaced by the five-argument constructor's argument, even when that argument is null, or by
     * draftpurpose from businessParams in the map constructor.
     */
    private String purpose = "nssb";//草稿用途，默认纳税申报：nssb
    /**
     * Null after the no-argument and map constructors. The explicit-value constructors start it
     * empty.
     */
    private List<RuleFetchCellSummaryDto> ruleFetchCellSummaryList;

    public RuleFetchMainDto(Long orgId, Date skssqq, Date skssqz, Long templateId) {
        this.orgId = orgId;
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.templateId = templateId;
        this.ruleFetchCellSummaryList = new ArrayList<>(1);
    }
    public RuleFetchMainDto(Long orgId, Date skssqq, Date skssqz, Long templateId,String purpose) {
        this.orgId = orgId;
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.templateId = templateId;
        this.purpose = purpose;
        this.ruleFetchCellSummaryList = new ArrayList<>(1);
    }
    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    /**
     * Needs the templateId, org, skssqq, skssqz and isCal keys. A missing key causes a
     * NullPointerException. A non-numeric id causes a NumberFormatException. isCal must hold a
     * Boolean, or the cast throws. For example, org "100", templateId "7" and isCal false give
     * orgId 100, templateId 7 and datastatus "1".
     */
    public RuleFetchMainDto(Map<String, Object> customParams) {
        Object templateId = customParams.get("templateId");
        Object org = customParams.get("org");
        Object skssqq = customParams.get("skssqq");
        Object skssqz = customParams.get("skssqz");
        Object isCal = customParams.get("isCal");
        // Unchecked cast. A non-Map value under businessParams throws ClassCastException.
        Map<String,Object> businessParams =  (Map)customParams.get("businessParams");

        Object purpose="nssb";
        // Without businessParams, or without a draftpurpose key, purpose stays "nssb". A
        // draftpurpose key mapped to null becomes the string "null" through String.valueOf.
        if(businessParams!=null){
             purpose =businessParams.getOrDefault("draftpurpose","nssb");
        }
        this.orgId = Long.parseLong(org.toString());
        this.skssqq = DateUtils.stringToDate(skssqq.toString());
        this.skssqz =  DateUtils.stringToDate(skssqz.toString());
        this.templateId = Long.parseLong(templateId.toString());
        this.datastatus = (boolean)isCal? "0" : "1";
        this.purpose=String.valueOf(purpose);
    }

    public RuleFetchMainDto() {
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Date getSkssqq() {
        return skssqq;
    }

    public void setSkssqq(Date skssqq) {
        this.skssqq = skssqq;
    }

    public Date getSkssqz() {
        return skssqz;
    }

    public void setSkssqz(Date skssqz) {
        this.skssqz = skssqz;
    }

    public Long getRuleFetchMainId() {
        return ruleFetchMainId;
    }

    public void setRuleFetchMainId(Long ruleFetchMainId) {
        this.ruleFetchMainId = ruleFetchMainId;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public String getDatastatus() {
        return datastatus;
    }

    public void setDatastatus(String datastatus) {
        this.datastatus = datastatus;
    }

    public List<RuleFetchCellSummaryDto> getRuleFetchCellSummaryList() {
        return ruleFetchCellSummaryList;
    }

    public void setRuleFetchCellSummaryList(List<RuleFetchCellSummaryDto> ruleFetchCellSummaryList) {
        this.ruleFetchCellSummaryList = ruleFetchCellSummaryList;
    }
}
