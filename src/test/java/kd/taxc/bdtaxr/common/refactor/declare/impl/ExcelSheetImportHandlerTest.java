/*
 * Exercises three Excel import handlers against an in-memory store: the monthly key tax source
 * handler, the group monthly handler and the CIT prepayment service. Each test saves tax orgs,
 * permissions, templates or relief items through the ImportTestData helpers. It then feeds
 * validExcelData cell maps keyed "sheet#row#col" and checks either a successful result or the
 * exact message of the thrown KDBizException. The two monthly handlers also go through
 * initImportData, and the test checks which cells and ImportDataVo fields come back filled.
 */
package kd.taxc.bdtaxr.common.refactor.declare.impl;

import static kd.taxc.bdtaxr.common.refactor.declare.impl.ImportTestData.cells;
import static kd.taxc.bdtaxr.common.refactor.declare.impl.ImportTestData.date;
import static kd.taxc.bdtaxr.common.refactor.declare.impl.ImportTestData.save;
import static kd.taxc.bdtaxr.common.refactor.declare.impl.ImportTestData.template;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.AbstractMap.SimpleEntry;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.MemoryStore;
import kd.taxc.bdtaxr.common.vo.ImportDataVo;
import kd.taxc.bdtaxr.common.vo.ValidDataResultVo;

/** Handlers that check the raw Excel cells: key tax source (tras), group monthly (Qh), CIT prepayment (QysdsJb). */
class ExcelSheetImportHandlerTest {

    /**
     * Org 100's credit code, also written into the tras and A200000 cell maps so the org lookup by
     * code finds it.
     */
    private static final String CODE = "91440300A";

    @BeforeEach
    void user() {
        // grant saves permission rows for user 1, so the current user must be 1 before any
        // permission check runs.
        RequestContext.get().setCurrUserId(1L);
    }

    @AfterEach
    void clearStore() {
        // Without the reset, rows from one test, such as a second org or a saved report, would
        // stay visible to the next test.
        MemoryStore.reset();
    }

    /** Taxpayer org 100 (bastax_taxorg id = org id) with its tax main record. */
    private static void taxOrg(long id, String name, String code, String flag) {
        // Three linked rows share one id: the org, the tax org and the tax main, whose orgid and
        // taxorg both point at it.
        save("bos_org", "id", id, "name", name + "org");
        save("bastax_taxorg", "id", id, "org", id, "istaxpayer", true, "status", "1", "taxpayer", name, "unifiedsocialcode", code);
        // The flag names a field set to true, such as "tras" or "qhclique". In the tests, the tras
        // handler refuses the code of an org flagged qhclique, and the group handler refuses a
        // unit flagged tras.
        save("tctb_tax_main", "orgid", id, "taxorg", id, flag, true, "legalpeople", "张三", "registertime", date("2020-01-01"),
                "categoryentryentity.taxtype", "qysds", "categoryentryentity.deadline", "ajsb");
    }

    /** The current user's import permission on the list form, in one org (0 = every org). */
    private static void grant(String list, long org) {
        // The tests are refused until such a row exists, and a row for org 300 alone does not
        // admit org 100.
        save("perm_userpermission", "userid", 1L, "orgid", org, "appid", "tcvvt", "entitynum", list, "permitem", "4730fc9f000003ae");
    }

    private static Map<String, String> trasCells(String start, String end) {
        // Fills the period start and end and the credit code on the B1 sheet, and the code, name
        // and legal person on the basic info sheet. The name and legal person match what taxOrg
        // saved, so an unchanged map passes. The map is mutable, so callers override single cells.
        return cells("B1税收表#4#3", CODE, "B1税收表#3#1", start, "B1税收表#3#3", end, "基本信息表#2#1", CODE,
                "基本信息表#3#4", CODE, "基本信息表#4#4", "甲公司", "基本信息表#33#4", "张三");
    }

    private static String refusal(Runnable call) {
        // Fails the test when no KDBizException is thrown, and otherwise returns its message so
        // callers can compare the exact text.
        return assertThrows(KDBizException.class, call::run).getMessage();
    }

    @Test
    void trasMonthlyImportIsCheckedPrefilledFoundAndNumbered() {
        taxOrg(100L, "甲公司", CODE, "tras");
        DynamicObject template = template("ZDSYBS_YD", "zdsybs_yd", null);
        TrasStaffImportHandlerMonthImpl handler = new TrasStaffImportHandlerMonthImpl();
        grant("tcvvt_tras_declare_list", 100L);

        // The end date is typed as "2024年04月30日" and still passes, so this format is accepted
        // alongside ISO dates.
        assertTrue(handler.validExcelData(trasCells("2024-04-01", "2024年04月30日"), template).isSuccess());

        ImportDataVo vo = new ImportDataVo();
        vo.setOrgId("100");
        vo.setTemplateTypeId("zdsybs_yd");
        vo.setStartDate(date("2024-04-01"));
        vo.setEndDate(date("2024-04-30"));
        // The legal person cell already holds "李四". The assertion below shows initImportData keeps
        // it instead of filling "张三" from the tax main.
        Map<String, String> resultMap = cells("tcvat_nsrxx#1#nsrsbh", CODE, "tcvat_nsrxx#1#fddbrxm", "李四");
        handler.initImportData(vo, resultMap);
        assertEquals("李四", resultMap.get("tcvat_nsrxx#1#fddbrxm"));
        assertEquals("2020-01-01", resultMap.get("tcvvt_tras_attached#1#registertime"));
        assertEquals("2", resultMap.get("tcvvt_tras_attached#1#qysdsdeadline"));
        // For end month 04, the year-to-date label spans 01-04 and the forecast label names the
        // following month, 05.
        assertEquals("2024年(01-04月累计)", resultMap.get("tcvvt_tras_attached#1#bnyljmc"));
        assertEquals("2024年05月预测", resultMap.get("tcvvt_tras_attached#1#tbnyycmc"));

        // defaults of the interface: report by org, type and period; number from the declaration's code rule
        assertNull(handler.queryReportExistsId(vo));
        DynamicObject report = save("tcvat_nsrxx", "org", 100L, "type", "zdsybs_yd", "datatype", "1",
                "skssqq", date("2024-04-01"), "skssqz", date("2024-04-30"));
        // Once a report row with the same org, type, datatype "1" and period exists, the lookup
        // returns its id.
        assertEquals(report.getPkValue(), handler.queryReportExistsId(vo).get("id"));
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Built from the entity number in upper case, today's date as yyyyMMdd and a five-digit
        // sequence. With an empty store the first number is 00001.
        assertEquals("TCVAT_NSRXX" + day + "00001", handler.getBillNo(null, "2024-04-30"));
    }

    @Test
    void trasImportRefusesWrongPeriodUnknownOrgAndMismatchedInfo() {
        taxOrg(100L, "甲公司", CODE, "tras");
        taxOrg(200L, "乙公司", "91440300B", "qhclique");
        TrasStaffImportHandlerMonthImpl handler = new TrasStaffImportHandlerMonthImpl();
        DynamicObject monthly = template("ZDSYBS_YD", "zdsybs_yd", null);
        String wrongCode = "引入失败,企业主代码不正确，请输入正确的企业主代码。";
        // no import permission in any org
        assertEquals(wrongCode, refusal(() -> handler.validExcelData(trasCells("2024-04-01", "2024-04-30"), monthly)));
        // Org 0 grants every org, so the checks below get past the permission step. Without it,
        // the refusal is the same wrong-code message an unknown code gets.
        grant("tcvvt_tras_declare_list", 0L);

        // A March period does not fit the April template month.
        assertEquals("税期引入不正确。", refusal(() -> handler.validExcelData(trasCells("2024-03-01", "2024-03-31"), monthly)));
        // An April-to-May span is refused, as is the quarterly template below with a one-month
        // period.
        assertEquals("税期引入不正确。", refusal(() -> handler.validExcelData(trasCells("2024-04-01", "2024-05-31"), monthly)));
        assertEquals("税期引入不正确。", refusal(() -> handler.validExcelData(trasCells("2024-04-01", "2024-04-30"),
                template("ZDSYBS_JD", "zdsybs_jd", null))));
        // 2023 has no February 29, so the date fails to parse and a format message comes back
        // instead of the period message.
        assertTrue(refusal(() -> handler.validExcelData(trasCells("2023-02-29", "2023-02-28"), monthly)).startsWith("属期格式不合法"));

        Map<String, String> unknown = trasCells("2024-04-01", "2024-04-30");
        // A code with no tax org behind it is refused.
        unknown.put("B1税收表#4#3", "X");
        assertEquals(wrongCode, refusal(() -> handler.validExcelData(unknown, monthly)));
        Map<String, String> notTras = trasCells("2024-04-01", "2024-04-30");
        // This code belongs to org 200, which exists but is flagged qhclique, and it gets the same
        // wrong-code message.
        notTras.put("B1税收表#4#3", "91440300B");
        assertEquals(wrongCode, refusal(() -> handler.validExcelData(notTras, monthly)));

        Map<String, String> mismatch = trasCells("2024-04-01", "2024-04-30");
        // Name and legal person both differ, and one combined message reports them.
        mismatch.put("基本信息表#4#4", "甲");
        mismatch.put("基本信息表#33#4", "王五");
        assertEquals("导入企业名称,法定代表人与纳税主体信息维护不一致，请检查。", refusal(() -> handler.validExcelData(mismatch, monthly)));

        // head office: typed by taxpayer name, checked by its org name and credit code
        Map<String, String> headOffice = trasCells("2024-04-01", "2024-04-30");
        // A head office credit code without a head office name is refused before any lookup.
        headOffice.put("基本信息表#14#4", "91440300C");
        assertEquals("引入失败：总机构统一社会信用代码有值，总机构名称不允许为空。", refusal(() -> handler.validExcelData(headOffice, monthly)));
        headOffice.put("基本信息表#13#4", "乙公司");
        // The name resolves to org 200, whose code 91440300B differs from the typed 91440300C.
        assertEquals("引入失败,总机构统一社会信用代码91440300C与总机构乙公司的统一社会信用代码不一致，请检查",
                refusal(() -> handler.validExcelData(headOffice, monthly)));
        headOffice.put("基本信息表#14#4", "91440300B");
        // With the code matching org 200, the head office check passes.
        assertTrue(handler.validExcelData(headOffice, monthly).isSuccess());
    }

    @Test
    void groupMonthlyReportChecksHeadcountAndReportingUnitWithinTheUsersImportPermission() {
        taxOrg(100L, "甲公司", CODE, "qhclique");
        taxOrg(200L, "乙公司", "91440300B", "tras");
        QhMonthlyImportHandlerImpl handler = new QhMonthlyImportHandlerImpl();
        // The group handler is called with a null template, so these checks do not use one.
        Consumer<String[]> refused = kv -> assertThrows(KDBizException.class, () -> handler.validExcelData(cells(kv), null));

        // no import permission, then import permission only in another org
        refused.accept(new String[]{"千户集团月度报表#22#3", "12", "千户集团月度报表#1#1", "甲公司"});
        grant("tcvvt_month_declare_list", 300L);
        // A permission row only for org 300 still refuses org 100.
        refused.accept(new String[]{"千户集团月度报表#22#3", "12", "千户集团月度报表#1#1", "甲公司"});
        grant("tcvvt_month_declare_list", 0L);
        // Headcount 12 with unit 甲公司 passes once every org is granted.
        assertTrue(handler.validExcelData(cells("千户集团月度报表#22#3", "12", "千户集团月度报表#1#1", "甲公司"), null).isSuccess());
        // Headcount 0 is refused, as are 乙公司 (flagged tras) and 丁公司 (no such org) below.
        refused.accept(new String[]{"千户集团月度报表#22#3", "0", "千户集团月度报表#1#1", "甲公司"});
        refused.accept(new String[]{"千户集团月度报表#22#3", "12", "千户集团月度报表#1#1", "乙公司"});
        refused.accept(new String[]{"千户集团月度报表#22#3", "12", "千户集团月度报表#1#1", "丁公司"});

        ImportDataVo vo = new ImportDataVo();
        // The report date "2024年02月" becomes the whole month, 2024-02-01 to 2024-02-29 in this
        // leap year. The org cell is copied into the vo.
        Map<String, String> resultMap = cells("tcvvt_monthly_other#1#reportdate", "2024年02月", "tcvat_nsrxx#1#org", "100",
                "tcvat_nsrxx#1#nsrmc", "甲公司");
        handler.initImportData(vo, resultMap);
        assertEquals("100", vo.getOrgId());
        assertEquals(date("2024-02-29"), vo.getEndDate());
        assertEquals("2024-02-01", resultMap.get("tcvat_nsrxx#1#skssqq"));
        assertEquals("2024-02-29", resultMap.get("tcvat_nsrxx#1#skssqz"));
    }

    /** A200000 cells: period, credit code, small low-profit flag, then rows (sequence, item name, amount) from row 12. */
    private static Map<String, String> a200000(String minComp, String... rows) {
        // Cell 9#9 holds the small low-profit flag, "是" or "否".
        Map<String, String> map = cells("A200000#1#2", "2024-01-01", "A200000#1#5", "2024-03-31", "A200000#2#2", CODE,
                "A200000#9#9", minComp);
        for (int i = 0; i < rows.length; i += 3) {
            // Each triple goes to one sheet row, starting at 12. For example, i = 3 gives r = 13.
            // Refusal messages show r + 1, so a triple written to row 13 is reported as 【14】.
            int r = 12 + i / 3;
            map.put("A200000#" + r + "#0", rows[i]);
            map.put("A200000#" + r + "#1", rows[i + 1]);
            map.put("A200000#" + r + "#10", rows[i + 2]);
        }
        return map;
    }

    private static void discount(String number, String name) {
        // Items are saved enabled under template qysdsyj. Their names are what the item name
        // column is matched against, so an unsaved name such as 减免丁 is refused.
        save("tpo_discount_tree", "number", number, "name", name, "longnumber", "YJ-JMSE2021." + number, "enable", "1",
                "template", "qysdsyj", "start", date("2021-01-01"));
    }

    @Test
    void citPrepaymentChecksSequenceItemNamesAndReliefPairs() {
        discount("JMSE00601", "减免甲");
        discount("JMSE00602", "减免乙");
        discount("JMSE00100", "小微减免");
        discount("JMSE00200", "减免丙");
        DynamicObject template = template("CITQR2021", "qysdsjb", null);
        QysdsJbImportServiceImpl handler = new QysdsJbImportServiceImpl();

        // Two reliefs under 13, 减免甲 and 减免乙, pass together when the flag is 否.
        assertTrue(handler.validExcelData(a200000("否", "1", "营业收入", "100", "13", "减免", "0", "13.1", "减免甲", "5",
                "13.2", "减免乙", "6", "15", "应纳税额", "1"), template).isSuccess());
        // The small low-profit item passes with flag 是. The same item with 否 is refused further
        // down.
        assertTrue(handler.validExcelData(a200000("是", "1", "营业收入", "100", "13.1", "小微减免", "5", "15", "x", "1"), template).isSuccess());
        ValidDataResultVo blank = handler.validExcelData(a200000("否", "1", "营业收入", "100", "13.1", "", "0", "15", "x", "1"), template);
        // A blank item name does not throw. It returns an unsuccessful result whose message asks
        // whether to continue.
        assertFalse(blank.isSuccess());
        assertEquals("sheet页：A200000第【14】行包含空白数据，是否继续导入？", blank.getMessage());
        // other templates are not checked
        assertTrue(handler.validExcelData(a200000("否", "2", "", "1"), template("CITQR2019", "qysdsjb", null)).isSuccess());

        String conflict = "sheet页：A200000,动态行第13行,存在相冲突的减免所得税额优惠项目，请重新选择";
        // 减免甲 with 减免丙 conflicts, while 减免甲 with 减免乙 passed above.
        assertEquals(conflict, refusal(() -> handler.validExcelData(a200000("否", "1", "a", "1", "13.1", "减免甲", "5",
                "13.2", "减免丙", "6", "15", "x", "1"), template)));
        // The small low-profit item alongside another relief is refused.
        assertEquals("sheet页：A200000,动态行第13行,存在专属小型微利企业的优惠项目，不允许超过一条！", refusal(() -> handler.validExcelData(
                a200000("否", "1", "a", "1", "13.1", "减免甲", "5", "13.2", "小微减免", "6", "15", "x", "1"), template)));
        assertEquals("sheet页：A200000,企业不属于小型微利企业，动态行第13行减免所得税额优惠项不符合", refusal(() -> handler.validExcelData(
                a200000("否", "1", "a", "1", "13.1", "小微减免", "5", "15", "x", "1"), template)));
        // A third relief row under 13 is refused.
        assertEquals("sheet页：A200000,动态行第13行减免所得税额条目，不允许超过两条！", refusal(() -> handler.validExcelData(
                a200000("否", "1", "a", "1", "13.1", "减免甲", "5", "13.2", "减免乙", "6", "13.3", "减免丙", "7", "15", "x", "1"), template)));
        assertEquals("sheet页：A200000第【13.2】申报事项名称有误", refusal(() -> handler.validExcelData(
                a200000("否", "1", "a", "1", "13.1", "减免甲", "5", "13.2", "减免丁", "6", "15", "x", "1"), template)));
        // The order 13.2 then 13.1 is refused, and a repeated 13.1 is refused below.
        assertEquals("sheet页：A200000第一列项目序号：【13.2,13.1】顺序有误，请重新检查", refusal(() -> handler.validExcelData(
                a200000("否", "1", "a", "1", "13.2", "减免甲", "5", "13.1", "减免乙", "6", "15", "x", "1"), template)));
        assertEquals("sheet页：A200000,动态行序号【13.1】重复", refusal(() -> handler.validExcelData(
                a200000("否", "1", "a", "1", "13.1", "减免甲", "5", "13.1", "减免乙", "6", "15", "x", "1"), template)));
        // The triple with an empty sequence lands on sheet row 13 and is reported as 【14】.
        assertEquals("sheet页：A200000第【14】行项目第一列不能为空", refusal(() -> handler.validExcelData(
                a200000("否", "1", "a", "1", "", "减免甲", "5", "15", "x", "1"), template)));

        // items repeated inside a dynamic area
        List<Map.Entry<String, String>> row1 = Arrays.asList(new SimpleEntry<>("A200000#14#0", "13.1"), new SimpleEntry<>("A200000#14#1", "减免甲"));
        List<Map.Entry<String, String>> row2 = Arrays.asList(new SimpleEntry<>("A200000#15#0", "13.2"), new SimpleEntry<>("A200000#15#1", "减免甲"));
        List<Map.Entry<String, List<Map.Entry<String, String>>>> rows = Arrays.asList(new SimpleEntry<>("A200000#14#", row1),
                new SimpleEntry<>("A200000#15#", row2));
        // The map is keyed by area number "13". Each row pairs its key prefix with its cells, and
        // both rows here name 减免甲.
        ValidDataResultVo result = handler.checkDynData(Collections.singletonMap("13", rows), "A200000");
        // Rows 14 and 15 are reported as 15 and 16, the same +1 offset. A success maps to null, so
        // an unexpected pass fails the comparison.
        assertEquals("【sheetName:A200000动态行13区域第15,16行项目数据重复】", result.isSuccess() ? null : result.getMessage());
        // An empty map of dynamic areas has nothing to compare and passes.
        assertTrue(handler.checkDynData(Collections.emptyMap(), "A200000").isSuccess());
    }
}
