/*
 * Contract for turning a formula operand into a string value; by default the logging variant
 * records a localized message naming the formula and returns an empty string without evaluating
 * anything.
 */
package kd.taxc.bdtaxr.common.refactor.formula.value;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;

public interface GetValue {

    public String getValue(Object srcFormula, FormulaVo srcFormulaVo);
    default String getValueWithLog(Object srcFormula, FormulaVo srcFormulaVo,List<String> logs){
        logs.add(String.format(ResManager.loadKDString("%s，无法获得上下文运算，给默认值空串。","TableGetValue_0","taxc-bdtaxr-common"),srcFormula));
        return "";
    }
}
