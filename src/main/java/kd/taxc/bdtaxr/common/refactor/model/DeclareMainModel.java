package kd.taxc.bdtaxr.common.refactor.model;

/**
 * 申报主表的基本信息：主表id（生成或查到后由 TemplateFormulaBaseService 回填）、组织、模板与所属期。
 */
public class DeclareMainModel {

    private String id;

    private Long orgId;

    private Long templateId;

    private String templateType;

    private String skssqq;

    private String skssqz;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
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
}
