/*
 * Runs FormulaService.initCal and cal, through DispatchServiceHelper and directly, over formulas
 * saved per template in bdtaxr_formula_edit. It also reads how CacheFormulaService groups those
 * formulas. setUp reloads MsqlQueryServiceTest's orgs and invoices so {M[...]} queries see org
 * 01's invoices. It then saves template TMP's formulas: plain references, a {P[...]} parameter, an
 * {M[...]} query, a {CP[...]} code plugin, a formula over a dynamic entity and a check formula.
 * initCal evaluates a whole template; cal returns only the cells that depend on the changed one.
 */
package kd.taxc.bdtaxr.common.refactor.formula.service;

import static kd.taxc.bdtaxr.common.util.DeclareUtilsTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.DispatchServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.refactor.formula.utils.JsonUtils;
import kd.taxc.bdtaxr.common.refactor.template.plugin.AbstractCodeGetValueBasePlugin;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.CellFormatModel;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.FormulaCalVo;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

class FormulaServiceTest {

    private static final Long TMP = 1001L;

    /** codePluginParam0 * codePluginParam1, with the cell it fills */
    public static class TimesPlugin extends AbstractCodeGetValueBasePlugin {
        /**
         * The keys getParamKey() plus 0 and plus 1 hold the plugin's arguments in call order; for
         * (170.50, 3) it returns 511.50, written plainly with no exponent form.
         */
        @Override
        public String query(Map<String, Object> params) {
            BigDecimal a = new BigDecimal(String.valueOf(params.get(getParamKey() + 0)));
            BigDecimal b = new BigDecimal(String.valueOf(params.get(getParamKey() + 1)));
            return a.multiply(b).toPlainString();
        }
    }

    /**
     * The type is stored as given; the tests use "1" for calculated formulas and "2" for check
     * formulas, which initCal leaves without a value.
     */
    private static void formula(Long tmpId, String key, String formula, String type) {
        save("bdtaxr_formula_edit", "templateid", String.valueOf(tmpId), "formulakey", key, "formula", formula,
                "formulatype", type);
    }

    @BeforeEach
    void setUp() {
        MsqlQueryServiceTest.load();
        formula(TMP, "t_main#1#a", "{Q[t_main#1#b]} + {Q[t_main#1#m]}", "1");
        formula(TMP, "t_main#1#cp", "{CP[" + TimesPlugin.class.getName() + "({Q[t_main#1#a]},3)]}", "1");
        formula(TMP, "t_main#1#b", "{Q[t_main#1#c]} * 2", "1");
        // Saved with type 4 and still evaluated by initCal, which expects 10 from the base
        // parameter.
        formula(TMP, "t_main#1#c", "{P[base]}", "4");
        // #orgNumber is filled from the business parameters; for org 01 the sum is 100.00 + 50.50
        // = 150.50.
        formula(TMP, "t_main#1#m", "{M[select sum(a.amount) from test_msql_inv a inner join bos_org o on a.org = o.id "
                + "where o.number = '#orgNumber' and a.org in (select id from bos_org where name like '总%')]}", "1");
        formula(TMP, "t_main#1#x", "{Q[t_main#1#m]} - 1", "1");
        // Written for row 1 only; with two dynamic rows in the request initCal also fills row 2, 4
        // * 5 = 20.
        formula(TMP, "t_dyn#1#amt", "{Q[t_dyn#1#price]} * {Q[t_dyn#1#qty]}", "1");
        formula(TMP, "t_main#1#chk", "{Q[t_main#1#a]} > 0", "2");
        // Another template's formula for the same key; the expected 10 for c shows it is not mixed
        // into TMP's values.
        formula(2002L, "t_main#1#c", "999", "1");
    }

    private static FormulaCalVo request() {
        FormulaCalVo vo = new FormulaCalVo();
        vo.setTemplateId(TMP);
        Map<String, Object> business = new HashMap<>();
        business.put("orgNumber", "01");
        vo.setBusinessParam(business);
        vo.setParamMap(new HashMap<>(Collections.singletonMap("base", "10")));
        CellFormatModel decimal = new CellFormatModel();
        decimal.setFieldType("Decimal");
        decimal.setScale(2);
        // Only a has a Decimal format of scale 2, so a reads 170.50 while b stays 20.
        vo.setAllCellFormat(new HashMap<>(Collections.singletonMap("t_main#1#a", decimal)));
        DynamicRowModel dyn = new DynamicRowModel();
        dyn.setEntityId("t_dyn");
        // Two row maps make the t_dyn area two rows long, matching the two price and quantity
        // pairs below.
        dyn.setRowList(Arrays.asList(new HashMap<>(), new HashMap<>()));
        vo.setDynRowList(Arrays.asList(dyn));
        Map<String, String> data = new HashMap<>();
        data.put("t_dyn#1#price", "2");
        data.put("t_dyn#1#qty", "3");
        data.put("t_dyn#2#price", "4");
        data.put("t_dyn#2#qty", "5");
        vo.setDataMap(data);
        return vo;
    }

    @Test
    void initCalEvaluatesEveryFormulaOfTheTemplate() {
        Map<String, String> values = (Map<String, String>) DispatchServiceHelper.invokeBizService("taxc", "bdtaxr",
                "FormulaService", "initCal", request());
        // Traced: c = 10, b = 20, m = 150.50, a = 20 + 150.50 = 170.50, cp = 170.50 * 3 = 511.50,
        // x = 150.50 - 1 = 149.50; chk, a check formula, gets no value.
        assertEquals("10", values.get("t_main#1#c"));
        assertEquals("20", values.get("t_main#1#b"));
        assertEquals("150.50", values.get("t_main#1#m"));
        assertEquals("170.50", values.get("t_main#1#a"));
        assertEquals("511.50", values.get("t_main#1#cp"));
        assertEquals("149.50", values.get("t_main#1#x"));
        assertEquals("6", values.get("t_dyn#1#amt"));
        assertEquals("20", values.get("t_dyn#2#amt"));
        assertEquals(null, values.get("t_main#1#chk"));
    }

    @Test
    void calReturnsExactlyTheCellsDependingOnTheChangedOne() {
        FormulaCalVo vo = request();
        Map<String, String> data = new FormulaService().initCal(request());
        // m is overwritten with a value its query would not give, so the results show that cal
        // reuses the given data.
        data.put("t_main#1#m", "1000");
        vo.setDataMap(data);
        vo.setCellKey("t_main#1#c");
        vo.setCellValue("20");
        Map<String, String> changed = (Map<String, String>) DispatchServiceHelper.invokeBizService("taxc", "bdtaxr",
                "FormulaService", "cal", vo);
        // With c = 20: b = 40, a = 40 + 1000 = 1040.00, cp = 1040.00 * 3 = 3120.00; x depends only
        // on m, and c itself is not returned. Map equality ignores insertion order.
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("t_main#1#a", "1040.00");
        expected.put("t_main#1#cp", "3120.00");
        expected.put("t_main#1#b", "40");
        assertEquals(expected, changed);

        // With no data map, row 2's price is unknown, so 0 * 1 gives the expected 0.
        vo.setDataMap(null);
        vo.setCellKey("t_dyn#2#qty");
        vo.setCellValue("1");
        assertEquals(Collections.singletonMap("t_dyn#2#amt", "0"), new FormulaService().cal(vo));
    }

    @Test
    void msqlTakesTheValueColumnAndWholeParameterNames() {
        // The query has two columns and the expected result is the first. year and yearMonth are
        // both given, so #yearMonth must be replaced whole, not as #year followed by Month.
        formula(2003L, "t_main#1#m", "{M[select sum(a.amount), count(a.id) as key1 from test_msql_inv a inner join bos_org o "
                + "on a.org = o.id where o.number = '#orgNumber' and a.taxperiod = '#yearMonth']}", "1");
        FormulaCalVo vo = new FormulaCalVo();
        vo.setTemplateId(2003L);
        Map<String, Object> business = new HashMap<>();
        business.put("orgNumber", "01");
        business.put("year", "2021");
        business.put("yearMonth", "2021-05");
        vo.setBusinessParam(business);
        assertEquals("150.50", new FormulaService().initCal(vo).get("t_main#1#m"));
    }

    @Test
    void formulaSetsOfATemplateAndCheckFormulasInForce() {
        // Q maps a referenced key to the formulas that use it, as a's entry holds cp. M and CP
        // hold the keys of those kinds of formulas. The mate of template 2002 maps t_main to
        // itself.
        Map<String, Object> groups = CacheFormulaService.getAllFormulas(TMP, null);
        assertEquals(7, ((Map<?, ?>) groups.get("all")).size());
        assertTrue(((Map<?, ?>) ((Map<?, ?>) groups.get("Q")).get("t_main#1#a")).containsKey("t_main#1#cp"));
        assertEquals(Arrays.asList("t_main#1#m"), Arrays.asList(((Map<?, ?>) groups.get("M")).keySet().toArray()));
        assertEquals(Arrays.asList("t_main#1#cp"), Arrays.asList(((Map<?, ?>) groups.get("CP")).keySet().toArray()));
        assertEquals(1, CacheFormulaService.queryCheckFormulas(TMP).size());
        assertEquals(Collections.singletonMap("t_main", "t_main"), CacheFormulaService.getFormulaMate(2002L));

        // Three check formulas of one tax type: one valid in 2021, one in 2019 and one with no
        // dates. The 2021-05 period keeps the first and the last, in that order, and the request
        // receives them as JSON.
        checkFormula("t_main#1#y2021", "2021-01-01", "2021-12-31");
        checkFormula("t_main#1#y2019", "2019-01-01", "2019-12-31");
        checkFormula("t_main#1#open", null, null);
        DeclareRequestModel request = new DeclareRequestModel();
        request.setTemplateType("zzsybnsr");
        request.setSkssqq("2021-05-01");
        request.setSkssqz("2021-05-31");
        List<FormulaVo> checks = CacheFormulaService.queryCheckFormulas(request, new ArrayList<>());
        assertEquals(Arrays.asList("t_main#1#y2021", "t_main#1#open"),
                checks.stream().map(FormulaVo::getFormulaKey).collect(Collectors.toList()));
        assertEquals(checks.size(), JsonUtils.strToList(request.getCheckFormula()).size());
    }

    /**
     * Null dates stay null, so that formula has no validity bound.
     */
    private static void checkFormula(String key, String start, String end) {
        save("bdtaxr_formula_edit", "taxtype", "zzsybnsr", "formulakey", key, "formula", "{Q[t_main#1#a]} > 0",
                "formulatype", "2", "startdate", start == null ? null : DateUtils.stringToDate(start),
                "enddate", end == null ? null : DateUtils.stringToDate(end));
    }
}
