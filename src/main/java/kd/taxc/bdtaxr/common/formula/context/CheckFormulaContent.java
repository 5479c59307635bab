/*
 * Runs check formulas against a copy of the page data and collects the ones that fail. Each
 * formula is evaluated in one shared CalFormulaContext under a synthetic key. Any result that
 * Boolean.parseBoolean does not read as true counts as a failure, including null.
 */
package kd.taxc.bdtaxr.common.formula.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.refactor.formula.context.CalFormulaContext;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;

/**
 * 检查公式（类型 2）的计算：公式是条件（如 {Q[a#1#x]} == {Q[a#1#y]} + {Q[a#1#z]}），不为真的是检查不通过。
 */
public class CheckFormulaContent {

    private static final String FORMULA_KEY = "formulakey";
    private static final String FORMULA_NAME = "formulaname";
    private static final String FORMULA = "formula";
    private static final String RESULT = "result";

    /** 检查结果在计算中的 key，不占用单元格 */
    private static final String CHECK_KEY = "check_";

    /**
     * 在数据的副本上计算检查公式，返回不通过的检查：单元格、公式名称、公式、计算结果
     */
    public List<Map<String, String>> cal(Map<String, String> data, Map<String, String> params, List<FormulaVo> checkFormulas) {
        List<Map<String, String>> result = new ArrayList<>();
        if (checkFormulas == null) {
            return result;
        }
        Map<String, Object> calParams = params == null ? new HashMap<>() : new HashMap<>(params);
        // Copying data keeps the synthetic check keys out of the caller's map.
        CalFormulaContext context = new CalFormulaContext(data == null ? new HashMap<>() : new HashMap<>(data), calParams, calParams, null, null);
        for (int i = 0; i < checkFormulas.size(); i++) {
            FormulaVo vo = checkFormulas.get(i);
            // The index makes each key unique, for example check_0 and check_1, so results of
            // earlier checks in the same context are not overwritten.
            String value = context.calculate(new FormulaVo(CHECK_KEY + i, vo.getFormula(), vo.getFormulaType(), vo.getFormulaName()));
            if (!Boolean.parseBoolean(value)) {
                Map<String, String> check = new LinkedHashMap<>();
                check.put(FORMULA_KEY, vo.getFormulaKey());
                check.put(FORMULA_NAME, vo.getFormulaName());
                check.put(FORMULA, vo.getFormula());
                check.put(RESULT, value);
                result.add(check);
            }
        }
        return result;
    }
}
