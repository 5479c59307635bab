/*
 * Holds the declaration main table's id as a String, along with its organization id as a Long;
 * both stay null until they are set.
 */
package kd.taxc.bdtaxr.common.refactor.model;

/**
 * 申报主表的基本信息：主表id（生成或查到后由 TemplateFormulaBaseService 回填）与组织。
 */
public class DeclareMainModel {

    private String id;

    private Long orgId;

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
}
