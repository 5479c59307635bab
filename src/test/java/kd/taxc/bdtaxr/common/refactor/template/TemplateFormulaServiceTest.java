/*
 * Drives TemplateCombineFormulaSerivce and a TemplateFormulaBaseService subclass over one template
 * with one sheet entity. setUp saves a template type listing the entity, the template and four
 * formulas keyed entity#row#field. It also fills a PageCache with the table map, template id, org
 * and period, which cal and saveData read because they take no template id. query generates a
 * declaration on first use, as a main row plus sheet rows for its row numbers. Later calls read it
 * back, or regenerate it when the update flag is set. cal returns recalculated dependents, and
 * saveData writes the cached data with the cached changes.
 */
package kd.taxc.bdtaxr.common.refactor.template;

import static kd.taxc.bdtaxr.common.util.DeclareUtilsTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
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
import kd.taxc.bdtaxr.common.db.table.tctb.YbnsrService;
import kd.taxc.bdtaxr.common.refactor.model.DeclareMainModel;
import kd.taxc.bdtaxr.common.refactor.model.TemplateFormulaModel;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;

/**
 * A template declaration generated, read, regenerated, recalculated after an edit and saved.
 */
class TemplateFormulaServiceTest {

    private static final String MAIN = "gtcp_declare_main";
    private static final String SHEET = "bdtaxr_test_sheet";
    /**
     * Maps the sheet entity to itself, as the metadata number map handed to each service.
     */
    private static final Map<String, String> TABLES = Collections.singletonMap(SHEET, SHEET);

    private long templateId;
    private PageCache cache;

    @BeforeEach
    void setUp() {
        MemoryStore.reset();
        DynamicObject type = BusinessDataServiceHelper.newDynamicObject("tpo_template_type");
        type.set("number", "testsheet");
        // The template type's entry names the entity; getMetadata of the template is expected to
        // give this same set.
        type.getDynamicObjectCollection("entryentity").addNew().set("entityid", SHEET);
        SaveServiceHelper.save(new DynamicObject[]{type});
        DynamicObject template = BusinessDataServiceHelper.newDynamicObject("bdtaxr_template_main");
        template.set("number", "T1");
        template.set("type", type.getPkValue());
        SaveServiceHelper.save(new DynamicObject[]{template});
        templateId = (Long) template.getPkValue();
        formula(SHEET + "#1#amount", "100");
        formula(SHEET + "#2#amount", "50");
        // Row 1's total adds the amounts of rows 1 and 2, 100 + 50.
        formula(SHEET + "#1#total", "{Q[" + SHEET + "#1#amount]}+{Q[" + SHEET + "#2#amount]}");
        // Filled from the startDate parameter, so it reads 2024-01-01.
        formula(SHEET + "#2#paydate", "{P[startDate]}");
        cache = new PageCache("page1");
        // Stored as JSON, as are saveData's inputs below.
        cache.put("CACHE_TEMPLATE_TABLE_LIST", JsonUtil.toJson(TABLES));
        cache.put("CACHE_TEMPLATE_ID", String.valueOf(templateId));
        cache.put("orgid", "100");
        cache.put("skssqq", "2024-01-01");
        cache.put("skssqz", "2024-03-31");
    }

    @Test
    void combineGeneratesReadsRegeneratesRecalculatesAndSaves() {
        // The fifth argument is the update flag exercised below. Values come back with two
        // decimals, 150.00, and the two row numbers give two sheet rows under the one main row.
        Map<String, String> data = TemplateCombineFormulaSerivce.query(cache, params(), templateId, TABLES, false, true);
        assertEquals("150.00", data.get(SHEET + "#1#total"));
        assertEquals("50.00", data.get(SHEET + "#2#amount"));
        assertEquals("2024-01-01", data.get(SHEET + "#2#paydate"));
        assertEquals(TemplateUtils.getMetadata(templateId).keySet(), TABLES.keySet());
        String mainId = QueryServiceHelper.queryOne(MAIN, "id", null).getString("id");
        assertEquals(String.valueOf(templateId), QueryServiceHelper.queryOne(MAIN, "templateid", null).getString("templateid"));
        assertEquals(2, rows(mainId).size());
        assertNotNull(cache.get("dyn_row_data"));

        // an existing declaration is read, not recalculated; an update regenerates it
        DynamicObject row = BusinessDataServiceHelper.loadSingle(rows(mainId).get(0).get("id"), SHEET);
        // The stored total is changed by hand, so the next query shows whether it reads the stored
        // value or recalculates.
        row.set("total", new BigDecimal("1.00"));
        SaveServiceHelper.save(new DynamicObject[]{row});
        assertEquals("1.00", TemplateCombineFormulaSerivce.query(cache, params(), templateId, TABLES, false, true).get(SHEET + "#1#total"));
        // With the update flag the total is recalculated to 150.00, under the same main id and
        // still in two rows.
        data = TemplateCombineFormulaSerivce.query(cache, params(), templateId, TABLES, true, true);
        assertEquals("150.00", data.get(SHEET + "#1#total"));
        assertEquals(mainId, QueryServiceHelper.queryOne(MAIN, "id", null).getString("id"));
        assertEquals(2, rows(mainId).size());

        // Traced: total = 100 + 70 = 170; compareTo leaves the scale unchecked.
        Map<String, String> changed = TemplateCombineFormulaSerivce.cal(cache, SHEET + "#2#amount", "70", new HashMap<>());
        assertEquals(0, new BigDecimal("170").compareTo(new BigDecimal(changed.get(SHEET + "#1#total"))));

        // The edited cell itself is added to cal's result, since saveData applies the cached
        // updates over the cached current data.
        Map<String, String> updates = new HashMap<>(changed);
        updates.put(SHEET + "#2#amount", "70");
        cache.put("current_data_save", JsonUtil.toJson(data));
        cache.put("updata_cellid_save", JsonUtil.toJson(updates));
        TemplateCombineFormulaSerivce.saveData(cache);
        DynamicObjectCollection saved = rows(mainId);
        assertEquals(2, saved.size());
        // rows() sorts by ewblxh, so index 0 is row 1 with the total and index 1 is row 2 with the
        // amount.
        assertEquals("170.00", saved.get(0).getBigDecimal("total").toPlainString());
        assertEquals("70.00", saved.get(1).getBigDecimal("amount").toPlainString());
    }

    @Test
    void combineSavesExactlyTheRowsOfADynamicArea() {
        for (String amount : new String[]{"1", "2", "3"}) {
            // Three invoices of 1, 2 and 3, which the dynamic area's SQL reads.
            save("test_msql_inv", "amount", new BigDecimal(amount));
        }
        // Area D1 of the sheet starts at row 3 and takes one row per result of its datasql_tag
        // query.
        save("tctb_template_float", "template", templateId, "dynrowno", "D1", "entityid", SHEET, "startrow", 3,
                "datasql_tag", "select amount, taxperiod as item from test_msql_inv");
        // Rows 3 to 5 hold 1 + 2 + 3; row 6 has no value, so the total is 6.00.
        formula(SHEET + "#2#total", "{Q[" + SHEET + "#3#amount]}+{Q[" + SHEET + "#4#amount]}+{Q[" + SHEET
                + "#5#amount]}+{Q[" + SHEET + "#6#amount]}");
        Map<String, String> data = TemplateCombineFormulaSerivce.query(cache, params(), templateId, TABLES, false, true);
        assertEquals("6.00", data.get(SHEET + "#2#total"));
        String mainId = QueryServiceHelper.queryOne(MAIN, "id", null).getString("id");
        // the two designed rows and the area's three: the total's reference to row 6 adds none
        assertEquals(5, rows(mainId).size());
    }

    @Test
    void baseServiceSubclassGeneratesAndRecalculates() {
        // The model carries what query takes as arguments (cache, template, parameters and table
        // map), plus a save-all flag.
        TemplateFormulaModel model = new TemplateFormulaModel();
        model.setCache(cache);
        model.setTemplateId(templateId);
        model.setParamMap(params());
        model.setMetadataNunmberMap(TABLES);
        model.setSaveAll(true);
        DeclareMainModel main = new DeclareMainModel();
        main.setOrgId(100L);
        // exec generates the declaration and sets its id on main, which rows() then reads.
        Map<String, String> data = new TestDeclareService().exec(model, main);
        assertEquals("150.00", data.get(SHEET + "#1#total"));
        assertEquals(2, rows(main.getId()).size());

        // The base service's cal reads the declaration id and the initial parameters from the
        // cache.
        cache.put("maindataid", main.getId());
        cache.put("initParams", "{}");
        // The last map supplies row 2's amount, so total = 10 + 5 = 15.
        Map<String, String> changed = new TestDeclareService().cal(cache, SHEET + "#1#amount", "10", new HashMap<>(),
                Collections.singletonMap(SHEET + "#2#amount", "5"));
        assertEquals(0, new BigDecimal("15").compareTo(new BigDecimal(changed.get(SHEET + "#1#total"))));
    }

    /** A declaration service of a product, as the callers of TemplateFormulaBaseService write one. */
    static class TestDeclareService extends TemplateFormulaBaseService {

        @Override
        public String getMainTableName() {
            return MAIN;
        }

        /**
         * Builds the main table's cells as MAIN#1#field: the declaration id, the org and bill
         * status A.
         */
        @Override
        public Map<String, String> createYbnsr(DeclareMainModel declareMainModel) {
            Map<String, String> map = new HashMap<>();
            map.put(MAIN + "#1#id", declareMainModel.getId());
            map.put(MAIN + "#1#org", String.valueOf(declareMainModel.getOrgId()));
            map.put(MAIN + "#1#billstatus", "A");
            return map;
        }

        /**
         * Deletes and reads sheet rows by declaration id through YbnsrService, with TABLES or the
         * given map.
         */
        @Override
        public void deleteYbnsrTable(DeclareMainModel declareMainModel) {
            YbnsrService.deleteYbnsrTable(declareMainModel.getId(), TABLES);
        }

        @Override
        public Map<String, DynamicObjectCollection> queryYbnsrTable(DeclareMainModel declareMainModel, Map<String, String> metadataNunmberMap) {
            return YbnsrService.queryYbnsrTable(declareMainModel.getId(), metadataNunmberMap);
        }
    }

    /**
     * startDate feeds the paydate formula; the template id is passed as text.
     */
    private Map<String, Object> params() {
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", "100");
        params.put("country", "86");
        params.put("taxtype", "7");
        params.put("startDate", "2024-01-01");
        params.put("endDate", "2024-03-31");
        params.put("templateId", String.valueOf(templateId));
        return params;
    }

    private void formula(String key, String text) {
        save("bdtaxr_formula_edit", "templateid", String.valueOf(templateId), "formulatype", "1", "formulakey", key,
                "formula", text);
    }

    /**
     * Rows of one declaration, linked by sbbid and ordered by ewblxh.
     */
    private static DynamicObjectCollection rows(String mainId) {
        return QueryServiceHelper.query(SHEET, "id,ewblxh,amount,total", new QFilter[]{new QFilter("sbbid", "=", mainId)}, "ewblxh");
    }
}
