/*
 * Holds the input for a rule-engine fetch: tax org, period start and end, template, optional tax
 * type and taxation system, two query filters, extra parameters and a draft purpose. Eight
 * constructors cover different subsets of these; any field a constructor does not set stays null,
 * except draftPurpose, which keeps its default. Constructors without a map argument create an
 * empty extendParams map, while those taking one store the caller's map as passed, so it may be
 * null or shared. The data source filter map is never set by a constructor and must be supplied
 * through setDataSourceMap.
 */
package kd.taxc.bdtaxr.common.rule.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.orm.query.QFilter;

/**
 * 规则引擎参数实体，进行数据取数的入参
 */
public class RuleEngineParamDto implements Serializable {

    /**
     * Tax organisation id for the fetch; every constructor sets it and no setter exists.
     */
    private Long taxOrgId;

    private Date skssqq;

    private Date skssqz;

    /**
     * Set only by the ten-argument constructor; every other constructor leaves it null.
     */
    private Long taxationSys;

    private Long taxType;

    private Long templateId;

    /**
     * Filter for the access rules; null when built with the four-argument constructor.
     */
    private QFilter accessWhereFilter;

    private QFilter sharingPlanWhereFilter;

    private Map<String, Object> extendParams;

    private Map<Long, QFilter> dataSourceMap;

    /**
     * Default used by the constructors at 311, 319, 342 and 367; the others assign the caller's
     * draftPurpose, even if it is null.
     */
    private String draftPurpose = "nssb";

    public RuleEngineParamDto(Long taxOrgId, Date skssqq, Date skssqz, Long templateId) {
        this.taxOrgId = taxOrgId;
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.templateId = templateId;
        // A fresh small map, so getExtendParams on an object built here is never null until
        // setExtendParams replaces it.
        this.extendParams = new HashMap<>(1);
    }

    public RuleEngineParamDto(Long taxOrgId, Date skssqq, Date skssqz, Long templateId,
            QFilter accessWhereFilter, QFilter sharingPlanWhereFilter) {
        this.taxOrgId = taxOrgId;
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.templateId = templateId;
        this.accessWhereFilter = accessWhereFilter;
        this.sharingPlanWhereFilter = sharingPlanWhereFilter;
        this.extendParams = new HashMap<>(1);
    }

    public RuleEngineParamDto(Long taxOrgId, Date skssqq, Date skssqz, Long templateId,
            QFilter accessWhereFilter, QFilter sharingPlanWhereFilter, String draftPurpose) {
        this.taxOrgId = taxOrgId;
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.templateId = templateId;
        this.accessWhereFilter = accessWhereFilter;
        this.sharingPlanWhereFilter = sharingPlanWhereFilter;
        this.extendParams = new HashMap<>(1);
        this.draftPurpose = draftPurpose;
    }

    /**
     * Stores the caller's extendParams reference without copying; changes made through either
     * reference are seen by both.
     */
    public RuleEngineParamDto(Long taxOrgId, Date skssqq, Date skssqz, Long templateId,
            QFilter accessWhereFilter, QFilter sharingPlanWhereFilter,
            Map<String, Object> extendParams) {
        this.taxOrgId = taxOrgId;
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.templateId = templateId;
        this.accessWhereFilter = accessWhereFilter;
        this.sharingPlanWhereFilter = sharingPlanWhereFilter;
        this.extendParams = extendParams;
    }

    public RuleEngineParamDto(Long taxOrgId, Date skssqq, Date skssqz, Long templateId,
            QFilter accessWhereFilter, QFilter sharingPlanWhereFilter,
            Map<String, Object> extendParams, String draftPurpose) {
        this.taxOrgId = taxOrgId;
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.templateId = templateId;
        this.accessWhereFilter = accessWhereFilter;
        this.sharingPlanWhereFilter = sharingPlanWhereFilter;
        this.extendParams = extendParams;
        this.draftPurpose = draftPurpose;
    }

    /**
     * Same as the constructor above, plus a tax type; note the argument order, where taxType comes
     * directly after taxOrgId.
     */
    public RuleEngineParamDto(Long taxOrgId, Long taxType, Date skssqq, Date skssqz, Long templateId,
            QFilter accessWhereFilter, QFilter sharingPlanWhereFilter,
            Map<String, Object> extendParams) {
        this.taxOrgId = taxOrgId;
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.taxType = taxType;
        this.templateId = templateId;
        this.accessWhereFilter = accessWhereFilter;
        this.sharingPlanWhereFilter = sharingPlanWhereFilter;
        this.extendParams = extendParams;
    }

    public RuleEngineParamDto(Long taxOrgId, Long taxType, Date skssqq, Date skssqz, Long templateId,
            QFilter accessWhereFilter, QFilter sharingPlanWhereFilter,
            Map<String, Object> extendParams, String draftPurpose) {
        this.taxOrgId = taxOrgId;
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.taxType = taxType;
        this.templateId = templateId;
        this.accessWhereFilter = accessWhereFilter;
        this.sharingPlanWhereFilter = sharingPlanWhereFilter;
        this.extendParams = extendParams;
        this.draftPurpose = draftPurpose;
    }

    /**
     * Only constructor that sets taxationSys, and here draftPurpose comes before the two filters
     * rather than last.
     */
    public RuleEngineParamDto(Long taxOrgId, Date skssqq, Date skssqz, Long taxationSys,
            Long taxType, Long templateId,
            String draftPurpose, QFilter accessWhereFilter, QFilter sharingPlanWhereFilter,
            Map<String, Object> extendParams) {
        this.taxOrgId = taxOrgId;
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.taxationSys = taxationSys;
        this.taxType = taxType;
        this.templateId = templateId;
        this.draftPurpose = draftPurpose;
        this.accessWhereFilter = accessWhereFilter;
        this.sharingPlanWhereFilter = sharingPlanWhereFilter;
        this.extendParams = extendParams;
    }

    public Long getTaxOrgId() {
        return this.taxOrgId;
    }

    public Date getSkssqq() {
        return this.skssqq;
    }

    public Date getSkssqz() {
        return this.skssqz;
    }

    public QFilter getAccessWhereFilter() {
        return this.accessWhereFilter;
    }

    public QFilter getSharingPlanWhereFilter() {
        return this.sharingPlanWhereFilter;
    }

    public Long getTemplateId() {
        return this.templateId;
    }

    public Map<String, Object> getExtendParams() {
        return extendParams;
    }

    public void setExtendParams(Map<String, Object> extendParams) {
        this.extendParams = extendParams;
    }

    public Long getTaxType() {
        return taxType;
    }

    /**
     * Lets a caller add or change the tax type after building with a constructor that has no
     * taxType argument.
     */
    public void setTaxType(Long taxType) {
        this.taxType = taxType;
    }

    public Map<Long, QFilter> getDataSourceMap() {
        return dataSourceMap;
    }

    /**
     * Only way to populate the per-data-source filter map; until it is called, getDataSourceMap
     * returns null.
     */
    public void setDataSourceMap(Map<Long, QFilter> dataSourceMap) {
        this.dataSourceMap = dataSourceMap;
    }

    /**
     * Period start is the only date that can be changed after construction; skssqz stays as built.
     */
    public void setSkssqq(Date skssqq) {
        this.skssqq = skssqq;
    }

    public String getDraftPurpose() {
        return draftPurpose;
    }

    public Long getTaxationSys() {
        return taxationSys;
    }
}
