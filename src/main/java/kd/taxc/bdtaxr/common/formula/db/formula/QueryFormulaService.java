/*
 * Delegates to the refactored QueryFormulaService of the same name, so old-engine callers get the
 * same cell-keyed formula map from the shared formula table.
 */
package kd.taxc.bdtaxr.common.formula.db.formula;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;

/**
 * 公式查询（旧引擎）：与新引擎读同一张公式表，交给新引擎的查询。
 */
public class QueryFormulaService {

    /**
     * 满足条件的公式，按单元格 key
     */
    public static Map<String, FormulaVo> getFormulaVoMap(List<QFilter> filters) {
        return kd.taxc.bdtaxr.common.refactor.formula.db.QueryFormulaService.getFormulaVoMap(filters);
    }
}
