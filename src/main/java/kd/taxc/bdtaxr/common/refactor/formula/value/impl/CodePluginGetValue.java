/*
 * Resolves a code-plugin formula by loading the class named before the first "(" and, if it
 * extends AbstractCodeGetValueBasePlugin, handing it the formula context and calling its query
 * with a parameter map. The call arguments come from the FormulaVo's formula text and become map
 * entries codePluginParam0, codePluginParam1, and so on. Any exception is logged, and the result
 * stays an empty string.
 */
package kd.taxc.bdtaxr.common.refactor.formula.value.impl;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.taxc.bdtaxr.common.refactor.formula.context.Context;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.refactor.formula.parse.ParseUtils;
import kd.taxc.bdtaxr.common.refactor.template.plugin.AbstractCodeGetValueBasePlugin;
import kd.taxc.bdtaxr.common.util.number.DataFormatUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

public class CodePluginGetValue extends AbstractGetValue {

	private static Log logger = LogFactory.getLog(CodePluginGetValue.class);

	public CodePluginGetValue(Context ctx) {
		super(ctx);
	}

	@Override
	public String getValue(Object srcFormula, FormulaVo srcFormulaVo) {
		String value = "";
		if (null != srcFormula && StringUtil.isNotEmpty((String) srcFormula)) {
			try {
				logger.info("CodePluginGetValue Formula: {}", srcFormula);
				// The class name is taken from srcFormula, but the arguments are taken from
				// srcFormulaVo's formula, so both must name the same call.
				Class<?> pluginClass = Class.forName(((String) srcFormula).split("\\(")[0]);
				String formula = srcFormulaVo.getFormula();
				String[] paramsList = new String[0];
				if (formula.contains("(")) {
					// For "a.B(1,x)" the text between the first "(" and the next ")" is "1,x",
					// giving arguments "1" and "x"; they are not trimmed, and with no parentheses
					// the array stays empty.
					formula = formula.split("\\(")[1];
					formula = formula.split("\\)")[0];
					paramsList = formula.split(",");
				}
				if (AbstractCodeGetValueBasePlugin.class.isAssignableFrom(pluginClass)) {
					AbstractCodeGetValueBasePlugin plugin = (AbstractCodeGetValueBasePlugin) pluginClass.newInstance();
					Method method = pluginClass.getMethod("setContext", Context.class);
					pluginClass.newInstance();
					method.invoke(plugin, getFormulaContext());

					String formulaKey = srcFormulaVo.getFormulaKey();
					// Entries go into the map the context returns; when that is null, a local map
					// is used and is not stored back on the context.
					Map<String, Object> params = getFormulaContext().getBusinessParam();
					if (params == null) {
						params = new HashMap<>(16);
					}
					params.put("cellKey", formulaKey);
					for (int i = 0; i < paramsList.length; i++) {
						String param = paramsList[i];
						String paramsKey = "codePluginParam" + i;
						// A plain argument is passed as written, while a formula-format argument
						// is replaced by the context data value of the cell key it names.
						if (!ParseUtils.isFormulaFormat(param)) {
							params.put(paramsKey, param);
						} else {
							Map<String, String> map = ParseUtils.parseFormulaZKH(param);
							String cellKey = map.get("value");
							params.put(paramsKey, getFormulaContext().getData().get(cellKey));
						}
					}
					value = plugin.query(params);
					// The plugin result is formatted by the field type of this formula's key only
					// when the context has field types and the result is non-null.
					if (CollectionUtils.isEmpty(getFormulaContext().getAllEntityFieldByType())==false) {
						if (value != null)
							value = DataFormatUtils.dataFormatByFieldType(value,
									getFormulaContext().getAllEntityFieldByType().get(formulaKey));
					}
				}
			} catch (Exception e) {
				logger.error("CodePluginGetValue.获取数据异常，plugin={}", srcFormula);
				logger.error("代码插件公式获取数据异常：", e);
			}
		}
		return value;
	}

}
