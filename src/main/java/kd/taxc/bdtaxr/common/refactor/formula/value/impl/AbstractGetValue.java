package kd.taxc.bdtaxr.common.refactor.formula.value.impl;

import kd.taxc.bdtaxr.common.refactor.formula.context.Context;
import kd.taxc.bdtaxr.common.refactor.formula.parse.ParseUtils;
import kd.taxc.bdtaxr.common.refactor.formula.value.GetValue;

/**
 * Base of the operand resolvers: holds the running context.
 */
public abstract class AbstractGetValue implements GetValue {

    private final Context formulaContext;

    public AbstractGetValue(Context formulaContext) {
        // The context supplies the parameters used by replaceFormula.
        this.formulaContext = formulaContext;
    }

    public Context getFormulaContext() {
        return formulaContext;
    }

    /**
     * Replaces each "#name" in the text by the value of parameter name; a text without placeholders is
     * returned as it is, so a P operand naming no parameter stands for its own text as a constant.
     */
    public String replaceFormula(String srcFormula) {
        return ParseUtils.replaceParams(srcFormula, getFormulaContext().getParam());
    }
}
