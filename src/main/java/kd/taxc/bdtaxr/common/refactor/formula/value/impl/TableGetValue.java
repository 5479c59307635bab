/*
 * Resolves a table-cell reference from context data, calculating dependent formulas on demand. A
 * reference to the current formula's own key, when its type is not "2", reads the stored cell.
 * Keys in the context's variable map are recalculated when the context has formulas, and are then
 * removed from that map. Other keys read stored data and fall back to calculating their formula,
 * or to the context default when no formula exists or the formula is just the key. Calculated
 * results lose "%" characters, and all non-default results are formatted by the key's field type.
 */
package kd.taxc.bdtaxr.common.refactor.formula.value.impl;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.taxc.bdtaxr.common.refactor.formula.context.Context;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.util.number.DataFormatUtils;

public class TableGetValue extends AbstractGetValue {

    public TableGetValue(Context context) {
        super(context);
    }

    @Override
    public String getValue(Object srcFormula, FormulaVo srcFormulaVo) {
        String formula = (String) srcFormula;
        String result = null;
        // A self-reference reads the stored cell instead of recalculating; the formula type must
        // be non-null here.
        if (srcFormulaVo != null && formula.equals(srcFormulaVo.getFormulaKey()) && !srcFormulaVo.getFormulaType().equals("2")) {
            result = getFormulaContext().getData().get(formula);
            result = DataFormatUtils.dataFormatByFieldType(result,getFormulaContext().getAllEntityFieldByType().get(formula));
            return result;
        }
        String variableValue = getFormulaContext().getVariableKey().get(formula);
        if (null != variableValue) {
            if (null != getFormulaContext().getFormulas()) {
                FormulaVo formulaVo = getFormulaContext().getFormulas().get(formula);
                if (null == formulaVo) {
                    return getFormulaContext().putDefautData(formula);
                } else {
                    result = getFormulaContext().calculate(formulaVo).replaceAll("%","");// 需要取数
                    // Removing the key sends later references to the stored-data branch, so the
                    // calculation runs once.
                    getFormulaContext().getVariableKey().remove(formula);
                }
            }
        } else {
            result = getFormulaContext().getData().get(formula);
            if (result == null) {
                if (null != getFormulaContext().getFormulas()) {
                    FormulaVo formulaVo = getFormulaContext().getFormulas().get(formula);
                    if (null == formulaVo) {
                        return getFormulaContext().putDefautData(formula);
                    } else if (formula.equals(formulaVo.getFormula())) {
                        return getFormulaContext().putDefautData(formula);
                    } else {
                        result = getFormulaContext().calculate(formulaVo).replaceAll("%","");// 需要取数
                    }
                }
            }
        }
        result = DataFormatUtils.dataFormatByFieldType(result, getFormulaContext().getAllEntityFieldByType().get(formula));
        return result;
    }
    @Override
    public String getValueWithLog(Object srcFormula, FormulaVo srcFormulaVo,List<String> logs) {
        // Previewing cannot read other cells, so it logs this and returns "0".
        logs.add(String.format(ResManager.loadKDString("{Q[%s]，Q公式是表内取数公式，给默认值0。","TableGetValue_0","taxc-bdtaxr-common"),srcFormula));
        return "0";
    }
}
