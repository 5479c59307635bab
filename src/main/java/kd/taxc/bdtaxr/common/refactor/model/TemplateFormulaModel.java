/*
 * Carries the inputs of one template formula run in plain mutable fields. Nothing is checked or
 * defaulted, so the two flags start false and every other field starts null until its setter is
 * called.
 */
package kd.taxc.bdtaxr.common.refactor.model;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;

/**
 * TemplateFormulaBaseService.exec 的入参：页面缓存、模板、取数参数、模板表，是否重新计算、是否落表，以及已有的申报主表数据。
 */
public class TemplateFormulaModel {

    /**
     * This is a primitive, so a model built without calling setUpdate reads as false, never null.
     */
    private boolean update;

    private IPageCache cache;

    private Long templateId;

    /**
     * The setter keeps the caller's map itself rather than a copy, so later changes by the caller
     * show through here.
     */
    private Map<String, Object> paramMap;

    private Map<String, String> metadataNunmberMap;

    private boolean saveAll;

    /**
     * This is null when no existing declaration main data was passed in.
     */
    private DynamicObject declareMain;

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public IPageCache getCache() {
        return cache;
    }

    public void setCache(IPageCache cache) {
        this.cache = cache;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }

    public Map<String, String> getMetadataNunmberMap() {
        return metadataNunmberMap;
    }

    public void setMetadataNunmberMap(Map<String, String> metadataNunmberMap) {
        this.metadataNunmberMap = metadataNunmberMap;
    }

    public boolean isSaveAll() {
        return saveAll;
    }

    public void setSaveAll(boolean saveAll) {
        this.saveAll = saveAll;
    }

    public DynamicObject getDeclareMain() {
        return declareMain;
    }

    public void setDeclareMain(DynamicObject declareMain) {
        this.declareMain = declareMain;
    }
}
