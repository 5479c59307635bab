/*
 * Evaluates cell formulas over a shared map of cell values and writes each result back into that
 * map. The constructor gives each of the four GetValue resolvers this context, so they work on the
 * same data, param and formula maps through the Context getters. Every entry point goes through
 * calcKeys, which marks formulas pending in variableKey and then calls calculate on each.
 * calculate turns the formula into a JEXL expression with evaluate and formats the result by field
 * type. It falls back to putDefautData on a blank formula, a null result, an error or re-entry
 * into the same key, which the calculating set detects.
 */
package kd.taxc.bdtaxr.common.refactor.formula.context;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.jexl3.JexlArithmetic;
import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlPermissions;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.refactor.formula.parse.ParseUtils;
import kd.taxc.bdtaxr.common.refactor.formula.value.GetValue;
import kd.taxc.bdtaxr.common.refactor.formula.value.impl.CodePluginGetValue;
import kd.taxc.bdtaxr.common.refactor.formula.value.impl.MetadataGetValue;
import kd.taxc.bdtaxr.common.refactor.formula.value.impl.ParamsGetValue;
import kd.taxc.bdtaxr.common.refactor.formula.value.impl.TableGetValue;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.util.number.BigDecimalUtil;
import kd.taxc.bdtaxr.common.util.number.DataFormatUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

/**
 * The formula calculator. A formula text combines operand tokens ({Q[cell]}, {P[param]},
 * {M[msql]}, {CP[class(args)]}), resolved by the GetValue of their type, with an expression
 * evaluated by JEXL: + - * / %, comparisons, && || !, the conditional a ? b : c, quoted texts and
 * the functions ROUND(x, n), ABS(x), MAX(..), MIN(..), IF(cond, a, b). Numbers are decimals. A
 * formula that is a single token takes the operand's value as it is. Referenced cells still
 * waiting to be computed are computed first, whatever the order of the formulas.
 */
public class CalFormulaContext implements Context {

    private static Log logger = LogFactory.getLog(CalFormulaContext.class);

    /**
     * Prefix of the JEXL variables that stand for operand tokens: the first token becomes __v0,
     * the second __v1, and so on.
     */
    private static final String VAR = "__v";

    /**
     * Built once and shared by all instances; the builder's cache holds up to 512 parsed
     * expressions, so repeated formula texts are not parsed again.
     */
    private static final JexlEngine JEXL = createEngine();

    private Map<String, Object> businessParam = new HashMap<>();

    /**
     * Cell key to value text. The constructor and calcUnknownKeys store the caller's own map here,
     * so computed values land in the caller's map.
     */
    private Map<String, String> data = new HashMap<>();

    private Map<String, EntityField> allEntityFieldByType = new HashMap<>();

    /**
     * This map, msqlKeys and constValues are only handed out through the Context getters; this
     * class never reads them itself.
     */
    private final Map<String, String> metadataSqlValues = new HashMap<>();

    private final Set<String> msqlKeys = new HashSet<>();

    private Map<String, Object> param = new HashMap<>();

    private final Map<String, String> constValues = new HashMap<>();

    /**
     * Formula text of each key that calcKeys has scheduled but not yet started; an entry is
     * removed just before its key is computed.
     */
    private final Map<String, String> variableKey = new HashMap<>();

    /**
     * A LinkedHashMap, so calcAll and calcChanged follow the order in which formulas were added; a
     * map passed in keeps its own iteration order.
     */
    private Map<String, FormulaVo> formulas = new LinkedHashMap<>();

    /** keys being calculated now, to stop a circular reference */
    private final Set<String> calculating = new HashSet<>();

    /**
     * Resolver per operand type (Q, P, M, CP); resolve looks up each token's resolver here by its
     * type.
     */
    private final Map<String, GetValue> getValues = new HashMap<>();

    /**
     * Each resolver receives this instance, so anything it reads or computes goes through the same
     * maps as the calculation that called it.
     */
    public CalFormulaContext() {
        getValues.put("Q", new TableGetValue(this));
        getValues.put("P", new ParamsGetValue(this));
        getValues.put("M", new MetadataGetValue(this));
        getValues.put("CP", new CodePluginGetValue(this));
    }

    /**
     * @param data          cell values; computed values are written into this map
     * @param param         formula parameters (P operands, "#name" placeholders of msql)
     * @param businessParam business parameters (code plugins receive and may change this map)
     */
    public CalFormulaContext(Map<String, String> data, Map<String, Object> param, Map<String, Object> businessParam,
            Map<String, FormulaVo> formulas, Map<String, EntityField> allEntityFieldByType) {
        this();
        // Null arguments become empty maps.
        this.data = data == null ? new HashMap<>() : data;
        this.param = param == null ? new HashMap<>() : param;
        this.businessParam = businessParam == null ? new HashMap<>() : businessParam;
        this.formulas = formulas == null ? new LinkedHashMap<>() : formulas;
        this.allEntityFieldByType = allEntityFieldByType == null ? new HashMap<>() : allEntityFieldByType;
    }

    /**
     * Evaluates the given formulas over data and writes their values into data (also the defaults
     * of referenced cells that have neither value nor formula). The business parameters are also the
     * formula parameters.
     */
    public void calcUnknownKeys(Map<String, String> data, Map<String, Object> bizParams, Map<String, FormulaVo> formulas,
            Map<String, EntityField> fieldTypes) {
        this.data = data;
        // One map serves as both formula parameters and business parameters, so a change a code
        // plugin makes to the business map is seen by later P operands.
        this.param = bizParams == null ? new HashMap<>() : bizParams;
        this.businessParam = this.param;
        this.formulas = formulas == null ? new LinkedHashMap<>() : formulas;
        this.allEntityFieldByType = fieldTypes == null ? new HashMap<>() : fieldTypes;
        // Every given formula is computed, whether or not data already holds a value for its key.
        calcKeys(this.formulas.keySet());
    }

    /**
     * Evaluates every formula; returns the data map (given values, computed values and defaults).
     */
    public Map<String, String> calcAll() {
        // Uses the formulas set by the constructor or by the last calcUnknownKeys call.
        calcKeys(formulas.keySet());
        return data;
    }

    /**
     * Sets cellKey to cellValue and recomputes the cells depending on it, directly or through other
     * cells, by the reference map (referenced key to the keys of the formulas referencing it).
     * Returns exactly those cells with their new values.
     */
    public Map<String, String> calcChanged(String cellKey, String cellValue, Map<String, Map<String, String>> qformulas) {
        // The new value goes into data first, so the recomputed formulas read it instead of the
        // old one.
        data.put(cellKey, cellValue);
        Set<String> dependants = new HashSet<>();
        // Breadth-first walk over the reference map. With qformulas {A:{B:..}, B:{C:..}} and
        // formulas for B and C, changing A makes B a dependant and then C, which is reached
        // through B.
        Deque<String> todo = new ArrayDeque<>();
        todo.add(cellKey);
        while (!todo.isEmpty()) {
            // A null reference map, or a key that nothing references, adds no dependants; the
            // result is then empty while the new value stays in data.
            Map<String, String> refs = qformulas == null ? null : qformulas.get(todo.poll());
            if (refs != null) {
                for (String key : refs.keySet()) {
                    // A key is followed only if it has a formula, is not the changed cell and has
                    // not been seen yet. The last test ends the walk on circular references, and
                    // skipping cellKey keeps its own formula from overwriting the value just set.
                    if (!key.equals(cellKey) && formulas.containsKey(key) && dependants.add(key)) {
                        todo.add(key);
                    }
                }
            }
        }
        // Dependants are computed and returned in the order of the formulas map, not in the order
        // the walk found them.
        List<String> keys = formulas.keySet().stream().filter(dependants::contains).collect(Collectors.toList());
        calcKeys(keys);
        Map<String, String> result = new LinkedHashMap<>(keys.size());
        for (String key : keys) {
            result.put(key, data.get(key));
        }
        return result;
    }

    private void calcKeys(Collection<String> keys) {
        // Keys with no FormulaVo are dropped, so they are never computed here.
        List<String> list = keys.stream().filter(k -> formulas.get(k) != null).collect(Collectors.toList());
        // Every key is marked pending before any is computed, so while one formula is evaluated
        // the keys after it still show as pending in variableKey.
        for (String key : list) {
            variableKey.put(key, formulas.get(key).getFormula());
        }
        for (String key : list) {
            // A key whose entry is already gone is skipped. A key listed twice is computed once,
            // and a key whose entry was removed through getVariableKey during an earlier formula
            // is not computed here.
            if (variableKey.remove(key) != null) {
                calculate(formulas.get(key));
            }
        }
    }

    @Override
    public String calculate(FormulaVo formulaVo) {
        String key = formulaVo.getFormulaKey();
        // Re-entering a key that is still being computed means its formula leads back to itself.
        // Rather than evaluating again, the current value in data, or the default when there is
        // none, is returned.
        if (!calculating.add(key)) {
            logger.error("CalFormulaContext.circular reference of cell {}", key);
            String value = data.get(key);
            return value == null ? putDefautData(key) : value;
        }
        try {
            String value = evaluate(formulaVo);
            // Null comes from a blank formula, a lone operand of unknown type, or an expression
            // result of null; the key then gets its default.
            if (value == null) {
                return putDefautData(key);
            }
            // Formatted by the key's field before storing; the field may be absent from the map.
            value = DataFormatUtils.dataFormatByFieldType(value, allEntityFieldByType.get(key));
            data.put(key, value);
            return value;
        } catch (Exception e) {
            logger.error("CalFormulaContext.calculate error, key=" + key + ", formula=" + formulaVo.getFormula(), e);
            return putDefautData(key);
        } finally {
            // Removed in every case, so a later, separate computation of this key is not mistaken
            // for a circular reference.
            calculating.remove(key);
        }
    }

    @Override
    public String putDefautData(String key) {
        EntityField field = allEntityFieldByType.get(key);
        // A key with no field, or with a numeric field type, gets "0" formatted for its field; any
        // other field type, such as text, gets "".
        String value = field == null || isNumeric(field.getFieldType()) ? DataFormatUtils.dataFormatByFieldType("0", field) : "";
        data.put(key, value);
        return value;
    }

    private String evaluate(FormulaVo formulaVo) {
        String formula = formulaVo.getFormula();
        if (StringUtil.isBlank(formula)) {
            return null;
        }
        formula = formula.trim();
        List<ParseUtils.Token> tokens = ParseUtils.parseTokens(formula);
        // A formula that is exactly one token returns the operand's text without JEXL, so
        // "{P[name]}" can yield non-numeric text and a number keeps its written form.
        if (tokens.size() == 1 && tokens.get(0).getStart() == 0 && tokens.get(0).getEnd() == formula.length()) {
            return resolve(tokens.get(0), formulaVo);
        }
        MapContext jexlContext = new MapContext();
        StringBuilder expression = new StringBuilder();
        int last = 0;
        for (int i = 0; i < tokens.size(); i++) {
            ParseUtils.Token token = tokens.get(i);
            // Text between tokens gets decimal literals and each token becomes a variable:
            // "{Q[a]}*0.13+{Q[b]}" turns into "__v0*0.13B+__v1", with __v0 and __v1 bound to the
            // operand values.
            expression.append(decimalLiterals(formula.substring(last, token.getStart()))).append(VAR).append(i);
            jexlContext.set(VAR + i, toOperand(resolve(token, formulaVo)));
            last = token.getEnd();
        }
        expression.append(decimalLiterals(formula.substring(last)));
        Object result;
        try {
            result = JEXL.createExpression(expression.toString()).evaluate(jexlContext);
        } catch (JexlException e) {
            // A formula without tokens that JEXL cannot parse or run is taken as a text constant
            // and returned as written. With tokens, the error goes up to calculate, which stores
            // the default.
            if (tokens.isEmpty()) {
                // a text constant
                return formula;
            }
            throw e;
        }
        return toText(result);
    }

    private String resolve(ParseUtils.Token token, FormulaVo formulaVo) {
        GetValue getValue = getValues.get(token.getType());
        // An operand type with no resolver gives null; inside an expression that operand becomes a
        // null variable.
        if (getValue == null) {
            logger.error("CalFormulaContext.unknown operand {{}[{}]}", token.getType(), token.getValue());
            return null;
        }
        if ("CP".equals(token.getType())) {
            // cells given to a code plugin are computed first: the plugin reads them from data
            for (String key : ParseUtils.getQKeys(token.getValue())) {
                getValues.get("Q").getValue(key, formulaVo);
            }
        }
        return getValue.getValue(token.getValue(), formulaVo);
    }

    private static Object toOperand(String value) {
        // " 12.50 " becomes BigDecimal 12.50, "abc" stays text and blank becomes null. Under
        // createEngine's non-strict arithmetic, JEXL counts a null operand as zero in arithmetic.
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return value;
        }
    }

    private static String toText(Object result) {
        if (result == null) {
            return null;
        }
        // BigDecimal is written without exponent, so 1E+3 becomes "1000". A double goes through
        // BigDecimal.valueOf, so 0.1 stays "0.1". Comparisons and texts use toString, e.g. "true".
        if (result instanceof BigDecimal) {
            return ((BigDecimal) result).toPlainString();
        }
        if (result instanceof Double || result instanceof Float) {
            return BigDecimal.valueOf(((Number) result).doubleValue()).toPlainString();
        }
        return result.toString();
    }

    /**
     * Marks the number literals of an expression part as decimals (JEXL suffix B), outside quoted
     * texts and names.
     */
    private static String decimalLiterals(String part) {
        // Scans the part in runs: a quoted text up to its closing quote, a name of letters and
        // digits, a number of digits and dots, or one other character. Only number runs get the B,
        // so ")*100+1.5" becomes ")*100B+1.5B" while x1 and '12' are copied unchanged.
        StringBuilder sb = new StringBuilder(part.length() + 8);
        int i = 0;
        while (i < part.length()) {
            char c = part.charAt(i);
            int j = i + 1;
            if (c == '\'' || c == '"') {
                while (j < part.length() && part.charAt(j) != c) {
                    j++;
                }
                // An unclosed quote runs to the end of the part and is copied as it is.
                j = Math.min(j + 1, part.length());
                sb.append(part, i, j);
            } else if (Character.isLetter(c) || c == '_' || c == '$') {
                while (j < part.length() && (Character.isLetterOrDigit(part.charAt(j)) || part.charAt(j) == '_' || part.charAt(j) == '$')) {
                    j++;
                }
                sb.append(part, i, j);
            } else if (Character.isDigit(c)) {
                while (j < part.length() && (Character.isDigit(part.charAt(j)) || part.charAt(j) == '.')) {
                    j++;
                }
                sb.append(part, i, j).append('B');
            } else {
                sb.append(c);
            }
            i = j;
        }
        return sb.toString();
    }

    private static boolean isNumeric(String fieldType) {
        // Field types whose default is a formatted zero instead of the empty string.
        return "Decimal".equals(fieldType) || "Amount".equals(fieldType) || "Price".equals(fieldType)
                || "Qty".equals(fieldType) || "Integer".equals(fieldType);
    }

    private static JexlEngine createEngine() {
        Map<String, Object> namespaces = new HashMap<>(2);
        // The null namespace makes the Functions methods callable without a prefix, as in ROUND(x,
        // 2).
        namespaces.put(null, Functions.class);
        // Non-strict mode gives null for an undefined name instead of an error, and silent(false)
        // makes errors throw JexlException for evaluate to handle. The permissions admit the
        // Functions class. Decimal arithmetic uses the 34-digit DECIMAL128 context, so 1B/3B gives
        // 0.333… to 34 digits.
        return new JexlBuilder().namespaces(namespaces).strict(false).silent(false).cache(512)
                .permissions(new JexlPermissions.ClassPermissions(Functions.class))
                .arithmetic(new JexlArithmetic(false, MathContext.DECIMAL128, Integer.MIN_VALUE)).create();
    }

    /**
     * The functions formulas may call.
     */
    public static class Functions {

        public static BigDecimal ROUND(Object value, Object scale) {
            // Half-up rounding to the integer part of scale: ROUND(2.345, 2) gives 2.35 and
            // ROUND(2.5, 0) gives 3, and a scale of 2.9 counts as 2.
            return BigDecimalUtil.toBigDecimal(value).setScale(BigDecimalUtil.toBigDecimal(scale).intValue(), RoundingMode.HALF_UP);
        }

        public static BigDecimal ABS(Object value) {
            return BigDecimalUtil.toBigDecimal(value).abs();
        }

        public static BigDecimal MAX(Object... values) {
            // MAX and MIN return null when called with no values, and on equal values keep the
            // first one found; MAX(1, 3, 2) gives 3.
            BigDecimal max = null;
            for (Object value : values) {
                BigDecimal v = BigDecimalUtil.toBigDecimal(value);
                max = max == null || v.compareTo(max) > 0 ? v : max;
            }
            return max;
        }

        public static BigDecimal MIN(Object... values) {
            BigDecimal min = null;
            for (Object value : values) {
                BigDecimal v = BigDecimalUtil.toBigDecimal(value);
                min = min == null || v.compareTo(min) < 0 ? v : min;
            }
            return min;
        }

        public static Object IF(Object condition, Object then, Object otherwise) {
            // Only Boolean true selects then; null, a number or a text all select otherwise. Both
            // branch values are evaluated before the call, unlike the a ? b : c form.
            return Boolean.TRUE.equals(condition) ? then : otherwise;
        }
    }

    /**
     * These getters return the live maps, not copies; the resolvers read and write calculation
     * state through them.
     */
    @Override
    public Map<String, Object> getBusinessParam() {
        return businessParam;
    }

    @Override
    public Map<String, String> getData() {
        return data;
    }

    @Override
    public Map<String, EntityField> getAllEntityFieldByType() {
        return allEntityFieldByType;
    }

    @Override
    public Map<String, String> getMetadataSqlValues() {
        return metadataSqlValues;
    }

    @Override
    public Set<String> getMsqlKeys() {
        return msqlKeys;
    }

    @Override
    public Map<String, Object> getParam() {
        return param;
    }

    @Override
    public Map<String, String> getConstValues() {
        return constValues;
    }

    @Override
    public Map<String, String> getVariableKey() {
        return variableKey;
    }

    @Override
    public Map<String, FormulaVo> getFormulas() {
        return formulas;
    }
}
