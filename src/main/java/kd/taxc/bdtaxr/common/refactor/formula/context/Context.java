package kd.taxc.bdtaxr.common.refactor.formula.context;

import java.util.Map;
import java.util.Set;

import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

/**
 * What a running calculation holds: cell data, parameters, field types, formulas, the keys still
 * waiting to be computed and the msql results. Operand resolvers and code plugins read it.
 */
public interface Context {

    /** 业务参数（组织、所属期等），代码插件的参数也写在这里 */
    Map<String, Object> getBusinessParam();

    /** 单元格key - 值 */
    Map<String, String> getData();

    /** 单元格key - 字段 */
    Map<String, EntityField> getAllEntityFieldByType();

    /** msql结果：公式hash（或 key 开头的列名）- 值 */
    Map<String, String> getMetadataSqlValues();

    /** 已执行过的msql的hash */
    Set<String> getMsqlKeys();

    /** 公式参数 */
    Map<String, Object> getParam();

    /** 常量参数的缓存 */
    Map<String, String> getConstValues();

    /** 待计算的单元格key - 公式 */
    Map<String, String> getVariableKey();

    /** 单元格key - 公式 */
    Map<String, FormulaVo> getFormulas();

    /**
     * Stores and returns the default value of a cell: "0" formatted for a numeric (or unknown) field,
     * "" for any other field.
     */
    String putDefautData(String key);

    /**
     * Evaluates one formula, stores the value under its key and returns it (never null).
     */
    String calculate(FormulaVo formulaVo);
}
