/*
 * Checks that CalFormulaContext.calcUnknownKeys writes each formula's result into the data map it
 * is given. It resolves {Q[...]} cell references and {P[...]} parameters and formats each value by
 * the EntityField of its key. The first test lists dependents before the cells they use. The
 * second gives referenced cells no value and builds a two-formula cycle.
 */
package kd.taxc.bdtaxr.common.refactor.formula.context;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

class CalFormulaContextTest {

    /**
     * Wraps a formula in a FormulaVo keyed by itself, with "1" as its type and null as its last
     * argument.
     */
    private static void put(Map<String, FormulaVo> formulas, String key, String formula) {
        formulas.put(key, new FormulaVo(key, formula, "1", null));
    }

    private static EntityField field(String type, int scale) {
        EntityField field = new EntityField();
        field.setFieldType(type);
        field.setScale(scale);
        return field;
    }

    @Test
    void referencesAreComputedFirstWhateverTheFormulaOrder() {
        Map<String, FormulaVo> formulas = new LinkedHashMap<>();
        put(formulas, "t#1#a", "{Q[t#1#b]} + {Q[t#1#c]}");
        put(formulas, "t#1#b", "{Q[t#1#c]} * 2 + {P[rate]}");
        put(formulas, "t#1#r", "ROUND({Q[t#1#a]} / 3, 2)");
        Map<String, String> data = new HashMap<>();
        data.put("t#1#c", "5");
        Map<String, EntityField> fields = new HashMap<>();
        fields.put("t#1#a", field("Decimal", 2));
        Map<String, Object> params = new HashMap<>();
        params.put("rate", "0.5");
        new CalFormulaContext().calcUnknownKeys(data, params, formulas, fields);
        // Traced: b = 5 * 2 + 0.5 = 10.5; a = 10.5 + 5 = 15.5, shown as 15.50 by its Decimal field
        // of scale 2; r = ROUND(15.50 / 3, 2) = 5.17.
        assertEquals("10.5", data.get("t#1#b"));
        assertEquals("15.50", data.get("t#1#a"));
        assertEquals("5.17", data.get("t#1#r"));
    }

    @Test
    void missingReferencesTakeTheDefaultOfTheirFieldAndCyclesStop() {
        Map<String, FormulaVo> formulas = new LinkedHashMap<>();
        put(formulas, "t#1#sum", "{Q[t#1#x]} + {Q[t#1#y]} + 1");
        put(formulas, "t#1#txt", "{Q[t#1#name]}");
        put(formulas, "t#1#p", "{Q[t#1#q]} + 1");
        put(formulas, "t#1#q", "{Q[t#1#p]} + 1");
        Map<String, EntityField> fields = new HashMap<>();
        fields.put("t#1#x", field("Decimal", 2));
        fields.put("t#1#name", field("Text", 0));
        Map<String, String> data = new HashMap<>();
        new CalFormulaContext().calcUnknownKeys(data, new HashMap<>(), formulas, fields);
        // Defaults follow the field: a Decimal of scale 2 gives 0.00, Text gives an empty string,
        // and a key with no field gives 0. The sum 0.00 + 0 + 1 is expected as 1.00. In the cycle
        // the expected values show q computed with p at 0, giving 1, and then p = 2.
        assertEquals("0.00", data.get("t#1#x"));
        assertEquals("0", data.get("t#1#y"));
        assertEquals("1.00", data.get("t#1#sum"));
        assertEquals("", data.get("t#1#name"));
        assertEquals("", data.get("t#1#txt"));
        assertEquals("1", data.get("t#1#q"));
        assertEquals("2", data.get("t#1#p"));
    }
}
