/*
 * Wraps the refactored CalFormulaContext for the old-engine page. initCal runs a first full
 * calculation over the fetch and calculation formulas, and cal recalculates only what depends on
 * one changed cell. Both methods copy the string params into an Object map. Both format values
 * with a per-cell field map, which is loaded once per instance from the template type in the
 * params and then reused.
 */
package kd.taxc.bdtaxr.common.formula.context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.initparam.InitParamsService;
import kd.taxc.bdtaxr.common.refactor.formula.context.CalFormulaContext;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.taxdeclare.template.TemplateUtilsOld;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

/**
 * 申报表页面（旧引擎）的计算：由公式计算器 {@link CalFormulaContext} 计算，值按模板类型各单元格的字段格式化。
 */
public class CalFormulaContent {

    /** 单元格 → 字段 */
    private Map<String, EntityField> fieldTypes;

    public CalFormulaContent() {
    }

    /**
     * 按取数参数中的模板类型取得各单元格的字段
     */
    public CalFormulaContent(Map<String, String> params) {
        getFieldTypes(params);
    }

    /**
     * 第一次计算：计算公式与取数公式的值写入 dyoMap（被引用而没有值也没有公式的单元格写入默认值），返回 dyoMap
     */
    public Map<String, String> initCal(Map<String, String> dyoMap, Map<String, String> params, Map<String, FormulaVo> formulas,
            Map<String, FormulaVo> sformulas) {
        // Fetch formulas go in first, so a calculation formula for the same cell key replaces it
        // in the merged map.
        Map<String, FormulaVo> all = new LinkedHashMap<>();
        if (sformulas != null) {
            all.putAll(sformulas);
        }
        if (formulas != null) {
            all.putAll(formulas);
        }
        new CalFormulaContext().calcUnknownKeys(dyoMap, toParams(params), all, getFieldTypes(params));
        return dyoMap;
    }

    /**
     * 级联计算：key 的值已在 values 中，重算直接或间接引用它的公式（qformulas：被引用的单元格 → 引用它的公式），
     * 结果写入 values 并返回 values
     */
    public Map<String, String> cal(Map<String, String> values, Map<String, String> params, Map<String, FormulaVo> formulas,
            Map<String, Map<String, String>> qformulas, String key) {
        Map<String, Object> calParams = toParams(params);
        // The same params map fills both parameter slots. Results are written into values itself,
        // which is why values is returned.
        new CalFormulaContext(values, calParams, calParams, formulas, getFieldTypes(params)).calcChanged(key, values.get(key), qformulas);
        return values;
    }

    private Map<String, EntityField> getFieldTypes(Map<String, String> params) {
        // The field map is loaded lazily and cached, and later calls ignore their params, so one
        // instance must serve only one template type. A missing type yields an empty map.
        if (fieldTypes == null) {
            String type = params == null ? null : params.get(InitParamsService.TEMPLATE_TYPE);
            fieldTypes = type == null ? new HashMap<>() : TemplateUtilsOld.getAllEntityByType(type, "#");
        }
        return fieldTypes;
    }

    private static Map<String, Object> toParams(Map<String, String> params) {
        return params == null ? new HashMap<>() : new HashMap<>(params);
    }
}
