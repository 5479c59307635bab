/*
 * Carries one request to the formula service as a serializable bean of getters and setters. The
 * template, its related templates and the business and formula parameters identify what is
 * calculated. allCellFormat gives the format of each target cell, dynRowList describes the
 * dynamic-row areas, and dataMap holds the current cell values. cellKey and cellValue name the
 * single changed cell for a partial calculation.
 */
package kd.taxc.bdtaxr.common.tctb.common.vo.formula;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Request of the formula service ({@code initCal}: every formula of the template; {@code cal}: the
 * cells depending on {@code cellKey} after it changed to {@code cellValue}).
 */
public class FormulaCalVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long templateId;

    /** 业务参数（组织、所属期等），也可作为公式参数 */
    private Map<String, Object> businessParam;

    /** 公式参数 */
    private Map<String, Object> paramMap;

    /** 单元格key - 字段格式 */
    private Map<String, CellFormatModel> allCellFormat;

    /**
     * These are the dynamic-row areas of the template. Each area's row cells are keyed from its
     * entity id and start row, as DynamicRowModel describes.
     */
    private List<DynamicRowModel> dynRowList;

    /**
     * The main template and the related templates whose formulas are calculated together.
     */
    private TempRelationVo tempRelationVo;

    /** 变动的单元格 */
    private String cellKey;

    /**
     * The new value of the cell named by cellKey. The two are read as a pair.
     */
    private String cellValue;

    /** 单元格当前数据 */
    private Map<String, String> dataMap;

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public Map<String, Object> getBusinessParam() {
        return businessParam;
    }

    public void setBusinessParam(Map<String, Object> businessParam) {
        this.businessParam = businessParam;
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }

    public Map<String, CellFormatModel> getAllCellFormat() {
        return allCellFormat;
    }

    public void setAllCellFormat(Map<String, CellFormatModel> allCellFormat) {
        this.allCellFormat = allCellFormat;
    }

    public List<DynamicRowModel> getDynRowList() {
        return dynRowList;
    }

    public void setDynRowList(List<DynamicRowModel> dynRowList) {
        this.dynRowList = dynRowList;
    }

    public TempRelationVo getTempRelationVo() {
        return tempRelationVo;
    }

    public void setTempRelationVo(TempRelationVo tempRelationVo) {
        this.tempRelationVo = tempRelationVo;
    }

    public String getCellKey() {
        return cellKey;
    }

    public void setCellKey(String cellKey) {
        this.cellKey = cellKey;
    }

    public String getCellValue() {
        return cellValue;
    }

    public void setCellValue(String cellValue) {
        this.cellValue = cellValue;
    }

    public Map<String, String> getDataMap() {
        return dataMap;
    }

    public void setDataMap(Map<String, String> dataMap) {
        this.dataMap = dataMap;
    }
}
