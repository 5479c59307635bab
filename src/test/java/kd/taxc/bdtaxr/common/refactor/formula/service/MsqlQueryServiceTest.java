/*
 * Tests MsqlQueryService, which runs a restricted SQL text against the platform's in-memory
 * entities. queryWithLog returns a success flag, rows and logs, while query returns values or
 * throws KDBizException. load() seeds the data the class comment lists and is shared with
 * FormulaServiceTest.
 */
package kd.taxc.bdtaxr.common.refactor.formula.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Orgs 01 总部 and 02 分部; invoices (test_msql_inv) of 01: 100.00 (goods 501, 601) and 50.50 (goods
 * 502), of 02: 7.00 (goods 503).
 */
class MsqlQueryServiceTest {

    @BeforeEach
    void setUp() {
        load();
    }

    /**
     * Resets the store first, so each test and each FormulaServiceTest setup starts from the same
     * three invoices.
     */
    static void load() {
        MemoryStore.reset();
        DynamicObject head = org("01", "总部");
        DynamicObject branch = org("02", "分部");
        invoice(head, "100.00", "501", "601");
        invoice(head, "50.50", "502");
        invoice(branch, "7.00", "503");
    }

    /**
     * Returns the saved object so org() callers keep it, with its key, for the invoice's org
     * reference.
     */
    static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    private static DynamicObject org(String number, String name) {
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
        org.set("number", number);
        org.set("name", name);
        return save(org);
    }

    private static void invoice(DynamicObject org, String amount, String... goods) {
        DynamicObject inv = BusinessDataServiceHelper.newDynamicObject("test_msql_inv");
        inv.set("org", org);
        inv.set("amount", new BigDecimal(amount));
        inv.set("taxperiod", "2021-05");
        // Each goods code becomes one row of the invoice's items entry; the 100.00 invoice has
        // two.
        for (String code : goods) {
            inv.getDynamicObjectCollection("items").addNew().set("goodscode", code);
        }
        save(inv);
    }

    @Test
    void queryWithLogReturnsTheRowsAndItsLogs() {
        // Traced: the goods starting with 5 are 501 and 502 of org 01 and 503 of org 02, so 01
        // counts 2 and 02 counts 1. The column a.org.name comes back as org__name and the alias
        // Key1 as key1.
        Map<String, Object> result = new MsqlQueryService().queryWithLog(
                "SELECT a.org.name, count(a.id) AS Key1 FROM test_msql_inv a WHERE a.items.goodscode LIKE '5%' "
                        + "AND 1 = 1 GROUP BY a.org.name ORDER BY a.org.name DESC");
        assertEquals(Boolean.TRUE, result.get("success"), String.valueOf(result.get("logs")));
        List<Map<String, Object>> rows = (List<Map<String, Object>>) result.get("datas");
        assertEquals(2, rows.size());
        assertEquals("总部", rows.get(0).get("org__name"));
        assertEquals(2L, ((Number) rows.get(0).get("key1")).longValue());
        assertEquals(1L, ((Number) rows.get(1).get("key1")).longValue());
        List<String> logs = (List<String>) result.get("logs");
        // The optimized SQL drops 1 = 1. The data set takes only the fields the query uses, one
        // row per item entry, so 4 rows.
        assertTrue(logs.stream().anyMatch(l -> l.startsWith("优化后sql") && !l.contains("1 = 1")), String.valueOf(logs));
        assertTrue(logs.contains("创建数据集msql_t1：select org.name,id,items.goodscode from test_msql_inv，4行"), String.valueOf(logs));
    }

    @Test
    void derivedTablesAndSubQueriesReachTheEntities() {
        // Derived tables nested two deep, an IN sub-query and a joined sub-query; the result is
        // compared with compareTo so its scale does not matter.
        List<Object> rows = new MsqlQueryService().query("select sum(c.amount) from (select d.amount, d.org from "
                + "(select a.amount, a.org from test_msql_inv a inner join bos_org o on a.org = o.id) d "
                + "where d.org in (select id from bos_org where number = '01')) c "
                + "inner join (select * from bos_org where name like '总%') b on c.org = b.id");
        assertEquals(0, new BigDecimal("150.50").compareTo((BigDecimal) rows.get(0)));
    }

    @Test
    void anythingButOneSelectIsRefused() {
        // A non-select is reported with success false and a log message. query throws instead, for
        // two statements, SELECT INTO, UPDATE and a file_read function call.
        Map<String, Object> result = new MsqlQueryService().queryWithLog("delete from test_msql_inv");
        assertEquals(Boolean.FALSE, result.get("success"));
        assertTrue(String.valueOf(result.get("logs")).contains("msql只允许一条select语句"));
        assertThrows(KDBizException.class, () -> new MsqlQueryService().query("select id from bos_org; delete from bos_org"));
        assertThrows(KDBizException.class, () -> new MsqlQueryService().query("select id into t2 from bos_org"));
        assertThrows(KDBizException.class, () -> new MsqlQueryService().query("update bos_org set name = 'x'"));
        assertThrows(KDBizException.class, () -> new MsqlQueryService().query("select file_read('/etc/hostname') from bos_org"));
    }
}
