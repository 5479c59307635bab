package kd.taxc.bdtaxr.common.refactor.formula.value.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.refactor.formula.context.Context;
import kd.taxc.bdtaxr.common.refactor.formula.value.GetValue;

/**
 * Base of the operand resolvers: holds the running context.
 */
public abstract class AbstractGetValue implements GetValue {

    private final Context formulaContext;

    public AbstractGetValue(Context formulaContext) {
        this.formulaContext = formulaContext;
    }

    public Context getFormulaContext() {
        return formulaContext;
    }

    /**
     * Replaces each "#name" in the text by the value of parameter name (longest names first, text
     * taken literally); a text without placeholders is returned as it is, so a P operand naming no
     * parameter stands for its own text as a constant.
     */
    public String replaceFormula(String srcFormula) {
        if (srcFormula == null || srcFormula.indexOf('#') < 0) {
            return srcFormula;
        }
        List<Map.Entry<String, Object>> params = new ArrayList<>(getFormulaContext().getParam().entrySet());
        params.sort(Comparator.comparing((Map.Entry<String, Object> e) -> e.getKey() == null ? 0 : e.getKey().length()).reversed());
        String f = srcFormula;
        for (Map.Entry<String, Object> entry : params) {
            if (entry.getKey() != null && !entry.getKey().isEmpty() && entry.getValue() != null) {
                f = f.replace('#' + entry.getKey(), entry.getValue().toString());
            }
        }
        return f;
    }
}
