/*
 * Feeds income-rule rows as JSON objects through ImportRulePlugin, then checks the import log and
 * what reaches tcvat_rule_income. Orgs, tax subjects and a tax rate are stored first, because each
 * row is checked against them: the org number must resolve, and the org's subject must have VAT
 * enabled. Log lines number rows by their place in the list, starting at 1, and a row that fails
 * is not saved.
 */
package kd.taxc.bdtaxr.common.impt;

import static kd.taxc.bdtaxr.common.util.DeclareUtilsTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class ImportRulePluginTest {

    /**
     * Runs after each test, so saved rules and orgs don't reach the next test.
     */
    @AfterEach
    void clearStore() {
        MemoryStore.reset();
    }

    /**
     * Gives the org a subject with one zzs category row; the enable flag decides whether VAT
     * counts as enabled for that org.
     */
    private static void taxMain(long orgId, String zzsEnable) {
        DynamicObject main = BusinessDataServiceHelper.newDynamicObject("tctb_tax_main");
        main.set("orgid", orgId);
        DynamicObject row = main.getDynamicObjectCollection("categoryentryentity").addNew();
        row.set("taxtype", "zzs");
        row.set("enable", zzsEnable);
        SaveServiceHelper.save(new DynamicObject[]{main});
    }

    /** An income rule row: entries "entryentity" (datatype, rate) and "entryentity11" (datatype11, vatrate11). */
    private static JSONObject rule(String number, String org, String taxrateId, String datatype, String rate, String datatype11, String rate11) {
        // A null tax rate id leaves out the taxrate key, and a null rate leaves out the rate field
        // itself instead of writing it empty.
        return JSON.parseObject(String.format("{\"number\":\"%s\",\"org\":{\"number\":\"%s\"},%s"
                        + "\"entryentity\":[{\"datatype\":\"%s\"%s}],\"entryentity11\":[{\"datatype11\":\"%s\"%s}],\"entryentity3\":[]}",
                number, org, taxrateId == null ? "" : "\"taxrate\":{\"id\":" + taxrateId + "},", datatype,
                rate == null ? "" : ",\"entryentityconfjson\":\"" + rate + "\"", datatype11, rate11 == null ? "" : ",\"vatrate11\":\"" + rate11 + "\""));
    }

    @Test
    void incomeRuleImportDropsBadRowsWithTheirLogLinesAndSavesTheRest() {
        save("bos_org", "number", "ORG1", "id", 11L);
        save("bos_org", "number", "ORG2", "id", 12L);
        taxMain(11L, "1");
        // ORG2's VAT row is disabled, so row 6 fails on it.
        taxMain(12L, "0");
        save("tpo_tcvat_taxrates", "id", 5L, "number", "13%");

        List<JSONObject> rows = new ArrayList<>(Arrays.asList(
                // 1: rate filled from the tax rate (13% -> 0.1300) for the empty entry; saved
                rule("R1", "ORG1", "5", "按发票", null, "直接取数", null),
                // 2: no tax rate: only the fill is skipped, the row is still checked and saved
                rule("R2", "ORG1", null, "直接取数", null, "直接取数", null),
                // 3: rate 13 is outside (0,1]
                rule("R3", "ORG1", null, "直接取数", null, "按发票", "13"),
                // 4: direct fetch must not carry a rate
                rule("R4", "ORG1", null, "直接取数", "0.06", "直接取数", null),
                // 5: unknown org, 6: VAT not enabled for the org
                rule("R5", "NOORG", null, "直接取数", null, "直接取数", null),
                rule("R6", "ORG2", null, "直接取数", null, "直接取数", null)));
        // Passes the checks of rows 1 and 2, but the small-scale taxpayer type with tail handling
        // on makes it fail.
        JSONObject small = rule("R7", "ORG1", null, "直接取数", null, "直接取数", null);
        small.put("iswkpwscl", "是");
        small.put("taxpayertype", "小规模纳税人");
        rows.add(small);

        // Rows are checked in list order, and a logger of the failures is returned.
        ImportLogger logger = new ImportRulePlugin().importData("tcvat", "tcvat_rule_income", rows);

        List<String> log = logger.getEntries().stream().map(Object::toString).collect(Collectors.toList());
        // Rows 1 and 2 have no log line; the others follow in row order.
        assertEquals(Arrays.asList(
                "row 3 failed: 规则中取数方式≠直接取数”时，“增值税税率/征收率”需在(0,1]内，请重新填写",
                "row 4 failed: 规则中取数方式=“直接取数”时，无需配置“增值税税率/征收率”,请删除并重新引入",
                "row 5 failed: 组织数据不存在：组织 # org.number“NOORG”",
                "row 6 failed: “ORG2”组织增值税税种尚未启用，如需操作,请前往税务云-基础设置-纳税主体信息进行启用",
                "row 7 failed: “小规模纳税人”暂不支持“尾数处理”开关打开，请改为“关”。"), log);
        // The entry rate is read through an alias and sorted, so the list does not depend on the
        // store's order.
        List<String> saved = QueryServiceHelper.query("tcvat_rule_income", "number,entryentity.entryentityconfjson as rate", new QFilter[0])
                .stream().map(s -> s.getString("number") + ":" + s.getString("rate")).sorted().collect(Collectors.toList());
        // R2 had no tax rate to fill from, so its entry rate stays empty.
        assertEquals(Arrays.asList("R1:0.1300", "R2:"), saved);
    }
}
