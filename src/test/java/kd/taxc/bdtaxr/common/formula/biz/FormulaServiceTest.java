/*
 * Drives FormulaService through a declaration's whole life on one page cache. setUp saves a
 * template type, a template with two amount cells and two total cells, and formula rows of several
 * formula types. The test then generates, reads again, recalculates, cancels, saves, checks and
 * regenerates, and each step relies on the state the one before left in the cache: cancel goes
 * back to the values of the last query, and save writes those of the last cal. savedRows reads the
 * stored detail rows back through the declaration's main record.
 */
package kd.taxc.bdtaxr.common.formula.biz;

import static kd.taxc.bdtaxr.common.util.DeclareUtilsTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.PageCache;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.formula.cache.CacheUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

/**
 * A page-cache declaration generated and read, recalculated after an edit, cancelled, saved, checked and updated.
 */
class FormulaServiceTest {

    /**
     * Keys below take the form entity#row#field, so rows 1 and 2 of the sheet entity each carry an
     * amount and a total.
     */
    private static final String TYPE = "testold";
    private static final String SHEET = "bdtaxr_test_sheet";
    private static final String AMOUNT1 = SHEET + "#1#amount";
    private static final String AMOUNT2 = SHEET + "#2#amount";
    private static final String TOTAL1 = SHEET + "#1#total";
    private static final String TOTAL2 = SHEET + "#2#total";

    private String templateId;
    /**
     * JUnit makes a new test instance for each method, so each test gets its own cache.
     */
    private final PageCache cache = new PageCache("formula-old-page");

    @BeforeEach
    void setUp() {
        MemoryStore.reset();
        DynamicObject type = BusinessDataServiceHelper.newDynamicObject("tpo_template_type");
        type.set("number", TYPE);
        SaveServiceHelper.save(new DynamicObject[]{type});
        DynamicObject template = BusinessDataServiceHelper.newDynamicObject("tpo_template_old");
        template.set("number", "OLD1");
        template.set("type", type.getPkValue());
        // Amounts sit in column 0 and totals in column 1, and only TOTAL1 is wrapped in ${...}.
        template.set("content_tag", "{\"sheets\":{\"s1\":{\"data\":{\"dataTable\":{\"0\":{\"0\":{\"value\":\"" + AMOUNT1
                + "\"},\"1\":{\"value\":\"${" + TOTAL1 + "}\"}},\"1\":{\"0\":{\"value\":\"" + AMOUNT2 + "\"},\"1\":{\"value\":\"" + TOTAL2 + "\"}}}}}}}");
        SaveServiceHelper.save(new DynamicObject[]{template});
        templateId = template.getPkValue().toString();
        // Formula-type-4 rows hold the starting values; queryFormulaTemplate later returns them
        // unformatted.
        formula(AMOUNT1, "4", "100", null);
        formula(AMOUNT2, "4", "50", null);
        // TOTAL1 sums both amounts: 100 + 50 gives 150.00.
        formula(TOTAL1, "1", "{Q[" + AMOUNT1 + "]} + {Q[" + AMOUNT2 + "]}", null);
        // expired before the period: not used, the Decimal cell gets the default 0
        formula(TOTAL2, "1", "{Q[" + AMOUNT2 + "]}", "2023-12-31");
        // Formula-type-2 rows are checks: TOTAL1 <= 100 fails once the total is above 100, while
        // AMOUNT1 > 0 holds.
        formula(TOTAL1, "2", "{Q[" + TOTAL1 + "]} <= 100", null);
        formula(AMOUNT1, "2", "{Q[" + AMOUNT1 + "]} > 0", null);
        // The only formula-type-3 row, so it is the only key queryCellConfig returns.
        formula(AMOUNT2, "3", "[{\"val\":\"1\",\"text\":\"是\"}]", null);
    }

    private void formula(String key, String formulaType, String formula, String enddate) {
        // A missing end date is stored as null instead of being parsed.
        save("bdtaxr_formula_edit", "templateid", templateId, "taxtype", TYPE, "formulakey", key, "formulatype", formulaType,
                "formula", formula, "enddate", enddate == null ? null : DateUtils.stringToDate(enddate));
    }

    private DynamicObjectCollection savedRows() {
        // Finds the one declaration of this type, then its detail rows by sbbid.
        return QueryServiceHelper.query(SHEET, "ewblxh,amount,total", new QFilter[]{new QFilter("sbbid", "=",
                QueryServiceHelper.queryOne("tcvat_nsrxx", "id", new QFilter[]{new QFilter("type", "=", TYPE)}).getString("id"))});
    }

    @Test
    void declarationIsGeneratedReadEditedCancelledSavedCheckedAndUpdated() {
        // With false, the call generates the declaration on first use and reads it back later.
        Map<String, String> data = FormulaService.query(cache, TYPE, "100", "2024-01-01", "2024-01-31", false);
        assertEquals("150.00", data.get(TOTAL1));
        assertEquals("0.00", data.get(TOTAL2));
        // The org argument is written into the main table's org key.
        assertEquals("100", data.get("tcvat_nsrxx#1#org"));
        DynamicObjectCollection rows = savedRows();
        // One stored detail row for each row index used in the keys.
        assertEquals(2, rows.size());
        assertEquals("150.00", rows.get(0).getBigDecimal("total").toPlainString());

        // a declaration that exists is read back, not generated again
        assertEquals(data.get(TOTAL1), FormulaService.query(cache, TYPE, "100", "2024-01-01", "2024-01-31", false).get(TOTAL1));
        // Still one main record after the second query.
        assertEquals(1, QueryServiceHelper.query("tcvat_nsrxx", "id", null).size());

        // Changing AMOUNT2 to 70 recalculates TOTAL1 as 100 + 70 = 170.00 and also updates the
        // cached result.
        assertEquals("170.00", FormulaService.cal(cache, AMOUNT2, "70").get(TOTAL1));
        assertEquals("170.00", CacheUtils.getInstance().getDataResult(cache).get(TOTAL1));
        // Cancel puts back the values of the last query, including the edited cell.
        FormulaService.cancel(cache);
        assertEquals("150.00", CacheUtils.getInstance().getDataResult(cache).get(TOTAL1));
        assertEquals("50.00", CacheUtils.getInstance().getDataResult(cache).get(AMOUNT2));

        // The edit is made again because cancel dropped it; save then writes the recalculated
        // values.
        FormulaService.cal(cache, AMOUNT2, "70");
        FormulaService.save(cache);
        rows = savedRows();
        assertEquals("170.00", rows.get(0).getBigDecimal("total").toPlainString());
        assertEquals("70.00", rows.get(1).getBigDecimal("amount").toPlainString());

        List<Map<String, String>> checks = FormulaService.checkFormula(cache);
        assertEquals(1, checks.size());
        assertEquals(TOTAL1, checks.get(0).get("formulakey"));
        // Only the failing check is returned; AMOUNT1 > 0 passes.
        assertEquals("false", checks.get(0).get("result"));
        assertEquals(Collections.singleton(AMOUNT2), FormulaService.queryCellConfig(TYPE, "2024-01-01", "2024-01-31", templateId).keySet());
        Map<String, String> template = FormulaService.queryFormulaTemplate(templateId);
        assertEquals(4, template.size());
        // Template values come back as written in the formula row, without the two decimals.
        assertEquals("50", template.get(AMOUNT2));

        // an update generates the declaration again in place
        assertEquals("150.00", FormulaService.query(cache, TYPE, "100", "2024-01-01", "2024-01-31", true).get(TOTAL1));
        // Regeneration replaces the rows, so there are still two and not four.
        assertEquals(2, savedRows().size());
        assertEquals("150.00", savedRows().get(0).getBigDecimal("total").toPlainString());
    }
}
