/*
 * Checks ImportReportCalService.cal against formulas saved in memory for template 7. Of the five
 * saved formulas, only the two that set entry row 2 and the main-table key are expected to be
 * evaluated and written back into the import map. The main key's formula reads the entry result,
 * so the order of evaluation matters, and the field definitions passed in decide how a result is
 * rounded.
 */
package kd.taxc.bdtaxr.common.cal.eval;

import static kd.taxc.bdtaxr.common.util.DeclareUtilsTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.MemoryStore;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

/**
 * Imported declaration data recalculated with the formulas of its template type's keys.
 */
class ImportReportCalServiceTest {

    /**
     * Main-table key whose formula reads the entry row 2 result, so it is only right once that
     * result exists.
     */
    private static final String BQYBTSE = "tcvat_nsrxx#1#bqybtse";
    private static final String ENTRY2 = "tctb_declare_entry#2#";

    @BeforeEach
    void setUp() {
        MemoryStore.reset();
        formula("7", ENTRY2 + "bqdybtse", "4", "{Q[" + ENTRY2 + "ybse]} - {Q[" + ENTRY2 + "yjse]}");
        formula("7", BQYBTSE, "1", "{Q[" + ENTRY2 + "bqdybtse]}");
        // not a key of the type, a check formula, and another template: not calculated
        formula("7", "tctb_declare_entry#3#bqdybtse", "1", "1");
        formula("7", "tctb_declare_entry#1#bqdybtse", "2", "1");
        formula("8", "tctb_declare_entry#4#bqdybtse", "1", "1");
    }

    /**
     * Saves one bdtaxr_formula_edit row; the formula type is stored as a text code.
     */
    private static void formula(String templateId, String key, String formulaType, String formula) {
        save("bdtaxr_formula_edit", "templateid", templateId, "formulakey", key, "formulatype", formulaType,
                "formula", formula);
    }

    @Test
    void computedKeysOfTheTypeAreWrittenIntoTheImportMap() {
        Map<String, String> data = new HashMap<>();
        data.put(ENTRY2 + "ybse", "30");
        data.put(ENTRY2 + "yjse", "10");
        EntityField decimal = new EntityField();
        decimal.setFieldType("Decimal");
        decimal.setScale(2);
        // cal changes the data map in place, so the assertions read its results from that same
        // map.
        ImportReportCalService.cal(7L, "fjsf", "100", "2024-01-01", "2024-01-31", data, Collections.singletonMap(BQYBTSE, decimal));
        // The entry formula gives 30 - 10 = 20, and this key copies it. Its Decimal field at scale
        // 2 turns the value into "20.00".
        assertEquals("20.00", data.get(BQYBTSE));
        // No field definition is passed for this key, so the value stays "20" without decimals.
        assertEquals("20", data.get(ENTRY2 + "bqdybtse"));
        assertFalse(data.containsKey("tctb_declare_entry#3#bqdybtse"));
        assertFalse(data.containsKey("tctb_declare_entry#1#bqdybtse"));
        assertFalse(data.containsKey("tctb_declare_entry#4#bqdybtse"));
    }
}
