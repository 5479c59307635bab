/*
 * Resolves a parameter formula. Text that matches a context parameter directly is returned
 * unformatted. Otherwise a cached constant is used, or the text has its parameters substituted and
 * the result is cached in the context's constant values. These non-direct results are formatted by
 * the formula key's field type when field types are known.
 */
package kd.taxc.bdtaxr.common.refactor.formula.value.impl;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.util.CollectionUtils;
import kd.taxc.bdtaxr.common.refactor.formula.context.Context;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.util.number.DataFormatUtils;

public class ParamsGetValue  extends AbstractGetValue {
    public ParamsGetValue(Context context) {
        super(context);
    }

    @Override
    public String getValue(Object srcFormula, FormulaVo srcFormulaVo) {
        Object values = getFormulaContext().getParam().get(srcFormula);
        if (null != values) {
            return values.toString();
        }
        String value = getFormulaContext().getConstValues().get(srcFormula);
        if (null == value) {
            // The first miss substitutes and caches, so later lookups of the same text reuse the
            // stored string.
            value = replaceParams((String) srcFormula);
        }
        if (CollectionUtils.isEmpty(getFormulaContext().getAllEntityFieldByType())==false) {
            if (value != null)
                value = DataFormatUtils.dataFormatByFieldType(value,
                        getFormulaContext().getAllEntityFieldByType().get(srcFormulaVo.getFormulaKey()));
        }
        return value;
    }

    @Override
    public String getValueWithLog(Object srcFormula, FormulaVo srcFormulaVo,List<String> logs) {
        // Previewing does not resolve parameters; it logs that testing must be done in code and
        // returns "0".
        logs.add(String.format(ResManager.loadKDString("{P[%s]，P公式是预制参数公式，无法预览，需依靠代码测试，给默认值0。","ParamsGetValue_0","taxc-bdtaxr-common"),srcFormula));
        return "0";
    }

    private String replaceParams(String srcFormula) {
        String f= replaceFormula(srcFormula);
        getFormulaContext().getConstValues().put(srcFormula, f);
        return f;
    }
}
