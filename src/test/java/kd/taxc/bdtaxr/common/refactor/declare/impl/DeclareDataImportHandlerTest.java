/*
 * Runs the import handlers that check a declaration's cell map before it is stored. Each test
 * saves the base data a handler looks up, builds a map of entity#row#field keys with cells, then
 * calls initImportData, validResultMap, validExcelData, queryReportExistsId and getBillNo.
 * validResultMap reports some problems in its result and others by throwing KDBizException, so
 * failed and refusal read both kinds. initImportData writes derived period and date keys back into
 * the same map and into the ImportDataVo, and later calls read them from there.
 */
package kd.taxc.bdtaxr.common.refactor.declare.impl;

import static kd.taxc.bdtaxr.common.refactor.declare.impl.ImportTestData.cells;
import static kd.taxc.bdtaxr.common.refactor.declare.impl.ImportTestData.date;
import static kd.taxc.bdtaxr.common.refactor.declare.impl.ImportTestData.save;
import static kd.taxc.bdtaxr.common.refactor.declare.impl.ImportTestData.template;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.constant.BaseTaxCategory;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.vo.ImportDataVo;
import kd.taxc.bdtaxr.common.vo.ValidDataResultVo;

/** Handlers that check the data mapped to entity fields: ccxws, land VAT, general declarations, water resource, tcnfep, export refund. */
class DeclareDataImportHandlerTest {

    @AfterEach
    void clearStore() {
        // Also resets the code-rule sequences behind getBillNo, so each test's numbers start
        // afresh.
        MemoryStore.reset();
    }

    private static ImportDataVo vo(String orgId, String type, String start, String end) {
        ImportDataVo vo = new ImportDataVo();
        vo.setOrgId(orgId);
        // Each message that names the org shows this name.
        vo.setOrgName("甲公司");
        vo.setTemplateTypeId(type);
        vo.setStartDate(date(start));
        vo.setEndDate(date(end));
        return vo;
    }

    private static String failed(ValidDataResultVo result) {
        // Turns a result into one string, so one assertEquals covers both success and the message
        // text.
        return result.isSuccess() ? "success" : result.getMessage();
    }

    private static String refusal(Supplier<?> call) {
        // Fails the test if the call returns normally instead of throwing.
        return assertThrows(KDBizException.class, call::get).getMessage();
    }

    private static String today() {
        // Bill numbers embed the current day in this form.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    @Test
    void propertyTaxImportTakesItsPeriodFromTheRowsAndRefusesASystemDeclarationOfTheSameItemAndPeriod() {
        // The tax organ's name appears in the duplicate-declaration message.
        save("bastax_taxorgan", "id", 7L, "name", "某税务局");
        CcxwsImportServiceImpl handler = new CcxwsImportServiceImpl();
        // Row 1 is a house-tax row for the second quarter and row 2 a stamp-duty row for the first
        // quarter, so the period has to cover both rows.
        Map<String, String> rm = cells("tcret_ccxws_info#1#declaredate", "2024-07-10", "tcvat_nsrxx#1#taxauthority", "7",
                "tcret_ccxws_zb_hb#1#sm", "房产税", "tcret_ccxws_zb_hb#1#taxtype", "房产税",
                "tcret_ccxws_zb_hb#1#startdate", "2024-04-01", "tcret_ccxws_zb_hb#1#enddate", "2024-06-30",
                "tcret_ccxws_zb_hb#2#sm", "印花税", "tcret_ccxws_zb_hb#2#startdate", "2024-01-01", "tcret_ccxws_zb_hb#2#enddate", "2024-03-31");
        // The vo has no period yet; initImportData fills it from the rows.
        ImportDataVo vo = vo("100", "ccxws", null, null);
        vo.setTaxauthority("7");
        handler.initImportData(vo, rm);
        // Start is the earliest row start and end the latest row end.
        assertEquals(date("2024-01-01"), vo.getStartDate());
        assertEquals(date("2024-06-30"), vo.getEndDate());
        // The info sheet's declare date is copied to the main-table key.
        assertEquals("2024-07-10", rm.get("tcvat_nsrxx#1#declaredate"));
        assertEquals("2024-01-01~2024-06-30", rm.get("tcvat_nsrxx#1#skssqq") + "~" + rm.get("tcvat_nsrxx#1#skssqz"));
        assertEquals("success", failed(handler.validResultMap(vo, rm, null)));
        // No report of this org, type, authority and period exists yet.
        assertNull(handler.queryReportExistsId(vo));
        assertTrue(handler.getBillNo(null, null).startsWith("TCRET_DECLARE_MAIN_TP" + today()));

        // A system-generated report for the same org, type, authority and derived period.
        DynamicObject report = save("tcvat_nsrxx", "org", 100L, "type", "ccxws", "taxauthority", 7L, "datatype", "1",
                "skssqq", date("2024-01-01"), "skssqz", date("2024-06-30"), "taxlimit", "halfyear");
        assertEquals(report.getPkValue(), handler.queryReportExistsId(vo).get("id"));
        // A detail row in that report with the same item and period as import row 1 causes the
        // refusal below.
        save("tcret_ccxws_zb_hb", "sbbid", report.getPkValue().toString(), "sm", "房产税",
                "startdate", date("2024-04-01"), "enddate", date("2024-06-30"));
        assertEquals("引入失败。错误信息：存在系统生成的【甲公司】申报的【房产税】在所属税期为【2024-04-01至2024-06-30】，属于【某税务局】相同的申报数据。",
                failed(handler.validResultMap(vo, rm, null)));
        rm.remove("tcret_ccxws_info#1#declaredate");
        // The declare date is checked before the other row checks.
        assertEquals("申报日期不能为空，请输入正确的申报日期。", failed(handler.validResultMap(vo, rm, null)));
        // A map with a declare date but no tax rows is refused for its empty tax-info sheet.
        assertEquals("【财产和行为税纳税申报表】页签的税种信息为空。",
                failed(handler.validResultMap(vo, cells("tcret_ccxws_info#1#declaredate", "2024-07-10"), null)));
    }

    /** Tax org 100 (a taxpayer with an audited tax main record) and its land VAT project P1 (building type 301 / sub-type 311). */
    private static DynamicObject landProject(String status, String deadline) {
        // Org 100 is a taxpayer with a tax subject; the building types give names that appear in
        // messages.
        save("bastax_taxorg", "id", 100L, "org", 100L, "istaxpayer", true);
        save("tctb_tax_main", "orgid", 100L, "taxorg", 100L);
        save("tpo_tdzzs_bizdef_entry", "id", 301L, "projectname", "普通住宅");
        save("tpo_tdzzs_bizdef_entry", "id", 311L, "projectname", "住宅子目");
        save("tpo_tdzzs_bizdef_entry", "id", 312L, "projectname", "其他子目");
        // The dotted keys give the project one prepayment row, building type 301 with sub-type
        // 311.
        return save("tdm_tdzzs_clearing_unit", "number", "P1", "name", "项目一", "status", status, "enable", "1",
                "paymentdeadline", deadline, "taxorg", 100L, "prepaymentinfo.buildingtype", 301L, "prepaymentinfo.subbuildingtype", 311L);
    }

    @Test
    void landVatImportsCheckTheProjectAndRefuseASourceLockedByADeclaration() {
        // Status C and a quarterly deadline, the form the passing cases need.
        DynamicObject project = landProject("C", "season");
        Map<String, String> rm = cells("tcret_tdzzs_base_tax#1#pronumber", "P1");
        ImportDataVo vo = vo("100", "latqs", "2024-01-01", "2024-03-31");
        vo.setResultMap(rm);
        LatqsImportServiceImpl latqs = new LatqsImportServiceImpl();
        latqs.initImportData(vo, rm);
        // initImportData resolves the project number and writes the project id as the tax source.
        assertEquals(project.getPkValue().toString(), rm.get("tcvat_nsrxx#1#taxsourceid"));
        assertEquals("success", failed(latqs.validResultMap(vo, rm, null)));
        assertEquals("项目编码【P9】不存在", failed(latqs.validResultMap(vo, cells("tcret_tdzzs_base_tax#1#pronumber", "P9"), null)));
        assertNull(latqs.queryReportExistsId(vo));
        assertTrue(latqs.getBillNo(null, null).startsWith("TCRET_TDZZS_QSSYXX"));

        // A source record with sbbid 0 is found as the existing report but does not block a
        // re-import.
        DynamicObject source = save("tcvat_nsrxx", "org", 100L, "type", "latqs", "taxsourceid", project.getPkValue(), "sbbid", 0L);
        assertEquals("success", failed(latqs.validResultMap(vo, rm, null)));
        assertEquals(source.getPkValue(), latqs.queryReportExistsId(vo).get("id"));
        // A non-zero sbbid means a declaration now holds the source, so re-import is refused.
        source.set("sbbid", 555L);
        SaveServiceHelper.save(new DynamicObject[]{source});
        assertEquals("【甲公司】【P1】的税源表被申报表锁定，不可重新引入。", failed(latqs.validResultMap(vo, rm, null)));

        LatwpImportServiceImpl latwp = new LatwpImportServiceImpl();
        vo.setTemplateTypeId("latwp");
        // A quarter matches the project's quarterly deadline.
        assertEquals("success", failed(latwp.validResultMap(vo, rm, null)));
        assertEquals("税款所属期与土地增值税项目【项目一】中维护的缴纳期限不一致，请修改。",
                failed(latwp.validResultMap(vo("100", "latwp", "2024-01-01", "2024-01-31"), rm, null)));
        assertEquals("当前税务组织【甲公司】未审核或不可用或非纳税主体，无法引入数据。",
                failed(latwp.validResultMap(vo("200", "latwp", "2024-01-01", "2024-03-31"), rm, null)));
        // An empty map has no project number.
        assertEquals("请填写项目编号", failed(latwp.validResultMap(vo, cells(), null)));
    }

    @Test
    void landVatPrepaymentRowsMustUseABuildingTypePairOfTheProject() {
        DynamicObject project = landProject("C", "season");
        // Adds a second pair 301/312 next to the 301/311 pair from landProject.
        DynamicObject pair = project.getDynamicObjectCollection("prepaymentinfo").addNew();
        pair.set("buildingtype", 301L);
        pair.set("subbuildingtype", 312L);
        SaveServiceHelper.save(new DynamicObject[]{project});
        LatyjImportServiceImpl latyj = new LatyjImportServiceImpl();
        ImportDataVo vo = vo("100", "latyj", "2024-01-01", "2024-03-31");
        // The row uses the first pair and carries the detail sum key too.
        Map<String, String> rm = cells("tcret_tdzzs_base_tax#1#pronumber", "P1", "tcret_tdzzssy_mx#1#yssr", "10",
                "tcret_tdzzssy_mx#1#buildingtype", "301", "tcret_tdzzssy_mx#1#subbuildingtype", "311", "tcret_tdzzssy_mx#sum#yssr", "10");
        assertEquals("success", failed(latyj.validResultMap(vo, rm, null)));
        // the project's second pair
        rm.put("tcret_tdzzssy_mx#1#subbuildingtype", "312");
        assertEquals("success", failed(latyj.validResultMap(vo, rm, null)));
        // 313 forms no pair with 301, so the combination is refused.
        rm.put("tcret_tdzzssy_mx#1#subbuildingtype", "313");
        assertEquals("“房产类型” “房产类型子目” 的组合值与土地增值税项目【项目一】中维护的不一致，请修改。", refusal(() -> latyj.validResultMap(vo, rm, null)));
        // 311 is not kept as a building type of the project, so the message names 311's own name.
        rm.put("tcret_tdzzssy_mx#1#buildingtype", "311");
        assertEquals("房产类型【住宅子目】尚未维护，请先在土地增值税项目【项目一】中维护。", refusal(() -> latyj.validResultMap(vo, rm, null)));
        // With no building type at all, the row is refused before any pair check.
        rm.remove("tcret_tdzzssy_mx#1#buildingtype");
        assertEquals("请填写房产类型或房产类型子目", refusal(() -> latyj.validResultMap(vo, rm, null)));
        // a project without prepayment rows
        save("tdm_tdzzs_clearing_unit", "number", "P2", "name", "项目二", "status", "C", "enable", "1", "taxorg", 100L);
        // Replaces the project number and brings back the pair 301/311.
        rm.putAll(cells("tcret_tdzzs_base_tax#1#pronumber", "P2", "tcret_tdzzssy_mx#1#buildingtype", "301", "tcret_tdzzssy_mx#1#subbuildingtype", "311"));
        assertEquals("房产类型【普通住宅】尚未维护，请先在土地增值税项目【项目二】中维护。", refusal(() -> latyj.validResultMap(vo, rm, null)));
    }

    /** A general declaration of org 100: one union-fund row for 2024 Q2, declared on the given day. */
    private static Map<String, String> tysbb(String declareDate, String zsxm, String ynse) {
        // One row with a given item, levy item, declare date and amount, in the same quarter as
        // the subject's card below.
        return cells("tcvat_nsrxx#1#org", "100", "tcvat_nsrxx#1#nsrmc", "甲公司", "tcvat_nsrxx#1#type", "qtsf_tysbb",
                "tcvat_nsrxx#1#declaredate", declareDate, "tcvat_nsrxx#1#skssqq", "2024-04-01", "tcvat_nsrxx#1#skssqz", "2024-06-30",
                "totf_sjfzsf_dtb#1#zsxm", zsxm, "totf_sjfzsf_dtb#1#zspm", "工会经费", "totf_sjfzsf_dtb#1#startdate", "2024-04-01",
                "totf_sjfzsf_dtb#1#enddate", "2024年06月30日", "totf_sjfzsf_dtb#1#ynse", ynse);
    }

    @Test
    void generalDeclarationsCheckHeaderItemsPeriodAndZeroDeclaration() {
        QtsftysbbImportServiceImpl handler = new QtsftysbbImportServiceImpl();
        DynamicObject template = template("QTSF_TYSBB", "qtsf_tysbb", null);
        // The key 主表#0#0 is the first cell of the sheet named 主表, which must hold the form's
        // title.
        assertTrue(handler.validExcelData(cells("主表#0#0", "通用申报表（税及附征税费）"), template).isSuccess());
        assertEquals("请确认sheet页名称为“主表”且表头为“通用申报表（税及附征税费）”", refusal(() -> handler.validExcelData(cells("主表#0#0", "x"), template)));
        // The other general-declaration handler expects a different title.
        assertEquals("请确认sheet页名称为“主表”且表头为“非税收入通用申报表”", refusal(() -> new QtsffsstysbbImportServiceImpl()
                .validExcelData(cells("主表#0#0", "x"), template("QTSF_FSSTYSBB", "qtsf_fsstysbb", null))));

        Map<String, String> rm = tysbb("2024-07-10", "其他收入", "10");
        // A second row that ends after the first; the derived period runs from row 1's start to
        // this end.
        rm.put("totf_sjfzsf_dtb#2#startdate", "2024-05-10");
        rm.put("totf_sjfzsf_dtb#2#enddate", "2024-07-31");
        ImportDataVo vo = vo("100", "qtsf_tysbb", null, null);
        handler.initImportData(vo, rm);
        assertEquals("2024-04-01~2024-07-31", rm.get("tcvat_nsrxx#1#skssqq") + "~" + rm.get("tcvat_nsrxx#1#skssqz"));

        save("bd_taxcategory", "id", BaseTaxCategory.QTSR, "name", "其他收入");
        save("bd_taxcategory", "id", BaseTaxCategory.SLHSZXSR, "name", "水利建设专项收入");
        // Levy item 86 falls under the other-income category, so a row must name that category as
        // its item.
        save("tpo_zspm", "id", 86L, "name", "工会经费", "taxtype", BaseTaxCategory.QTSR);
        // The subject's card makes the item quarterly from 2020 on, which the declare-date check
        // uses.
        save("tctb_tax_main", "orgid", 100L, "qtsfentity.collectrate", 86L, "qtsfentity.effectivestart", date("2020-01-01"),
                "qtsfentity.taxperiod", "season");
        assertEquals("success", failed(handler.validResultMap(vo, tysbb("2024-07-10", "其他收入", "10"), null)));
        // With an empty org id in the vo, a wrong item name and an empty declare date still pass.
        assertEquals("success", failed(handler.validResultMap(vo("", "qtsf_tysbb", null, null), tysbb("", "x", "1"), null)));
        // The levy item's category is not the item named in the row.
        assertEquals("征收品目和征收项目不匹配：工会经费", refusal(() -> handler.validResultMap(vo, tysbb("2024-07-10", "水利建设专项收入", "10"), null)));
        // A declare date one month later than the passing one is outside the item's payment
        // period.
        assertTrue(refusal(() -> handler.validResultMap(vo, tysbb("2024-08-10", "其他收入", "10"), null)).startsWith("申报日期与征收品目的缴纳期限不符"));
        // Turns on zero declaration of the union fund for org 100, so the amount must now be zero.
        save("bos_app_parameter", "appid", "totf", "orgid", 100L, "paramkey", "zerodeclare_ghjf", "paramvalue", "true");
        assertEquals("组织【甲公司】工会经费为零申报，【本期应纳税（费）额】的值【10】不为零",
                failed(handler.validResultMap(vo, tysbb("2024-07-10", "其他收入", "10"), null)));
        // An amount of 0.00 counts as zero.
        assertEquals("success", failed(handler.validResultMap(vo, tysbb("2024-07-10", "其他收入", "0.00"), null)));

        // queryReportExistsId reads the declaration's keys from the vo's result map.
        vo.setResultMap(rm);
        assertNull(handler.queryReportExistsId(vo));
        // A report of the same org and type with the same declare date is found as existing.
        DynamicObject report = save("tcvat_nsrxx", "org", 100L, "type", "qtsf_tysbb", "declaredate", date("2024-07-10"));
        assertEquals(report.getPkValue(), handler.queryReportExistsId(vo).get("id"));
        assertTrue(handler.getBillNo(null, null).startsWith("TOTF_TYSB_DECLARE_MAIN" + today()));
    }

    @Test
    void perOccurrenceRowsAreRefusedOnlyForTheSameItemOnTheSameDay() {
        save("bd_taxcategory", "id", BaseTaxCategory.QTSR, "name", "其他收入");
        DynamicObject taxMain = BusinessDataServiceHelper.newDynamicObject("tctb_tax_main");
        taxMain.set("orgid", 100L);
        for (String item : new String[]{"工会经费", "工会筹备金"}) {
            DynamicObject zspm = save("tpo_zspm", "name", item, "taxtype", BaseTaxCategory.QTSR);
            DynamicObject card = taxMain.getDynamicObjectCollection("qtsfentity").addNew();
            card.set("collectrate", zspm.getPkValue());
            card.set("effectivestart", date("2020-01-01"));
            // Both items are declared per occurrence, as the test name puts it, from 2020 on.
            card.set("taxperiod", "count");
        }
        SaveServiceHelper.save(new DynamicObject[]{taxMain});
        Map<String, String> rm = cells("tcvat_nsrxx#1#org", "100", "tcvat_nsrxx#1#declaredate", "2024-05-10");
        // Two rows with different items on the same day.
        for (String row : new String[]{"1", "2"}) {
            rm.putAll(cells("totf_sjfzsf_dtb#" + row + "#zsxm", "其他收入", "totf_sjfzsf_dtb#" + row + "#zspm", "1".equals(row) ? "工会经费" : "工会筹备金",
                    "totf_sjfzsf_dtb#" + row + "#startdate", "2024-05-10", "totf_sjfzsf_dtb#" + row + "#enddate", "2024-05-10"));
        }
        QtsftysbbImportServiceImpl handler = new QtsftysbbImportServiceImpl();
        ImportDataVo vo = vo("100", "qtsf_tysbb", null, null);
        assertEquals("success", failed(handler.validResultMap(vo, rm, null)));
        // Both rows now have the same item and the same one-day period, which is refused.
        rm.put("totf_sjfzsf_dtb#2#zspm", "工会经费");
        assertEquals("按次申报的多行相同征收品目，税款所属期起止范围不能相同", refusal(() -> handler.validResultMap(vo, rm, null)));
    }

    private static Map<String, String> water(String zspm, String zszm, String amount) {
        // One water-tax row whose amount must equal the sub-item's rate in effect.
        return cells("tcvat_nsrxx#1#skssqq", "2024-04-01", "tcvat_nsrxx#1#skssqz", "2024-06-30",
                "tcwat_declare_a_tax#1#zspm", zspm, "tcwat_declare_a_tax#1#zszm", zszm, "tcwat_declare_a_tax#1#bqsybzse", amount);
    }

    @Test
    void waterResourceImportsCheckTheTemplateRegionAndTheItemAmounts() {
        // The template's filterRow limits it to subjects whose registeraddrdetail matches the
        // pattern; org 100 matches and org 200 does not.
        DynamicObject template = template("SZYS_B", "szys",
                "{\"filterRow\":[{\"fieldName\":\"registeraddrdetail\",\"compareType\":\"like\",\"value\":\"%深圳%\"}]}");
        save("tctb_tax_main", "orgid", 100L, "taxationsys", 1L, "registeraddrdetail", "深圳市南山区");
        save("tctb_tax_main", "orgid", 200L, "taxationsys", 1L, "registeraddrdetail", "广州市天河区");
        // The sub-item's rate, 1.60, applies from 2020 on.
        save("tpo_szys_bizdef", "number", "ZSZM", "entry_detail.projectname", "一般取用水",
                "entry_detail.validfrom", date("2020-01-01"), "entry_detail.value", new BigDecimal("1.60"));
        String outside = "引入申报数据中的税务组织不在申报模板的适用地区范围内";
        ImportDataVo vo = vo("100", "szys", "2024-04-01", "2024-06-30");
        // 1.6 passes against the stored 1.60, so amounts are compared by value, not as text.
        Map<String, String> good = water("地表水水资源税", "一般取用水", "1.6");
        SzysAImportServiceImpl a = new SzysAImportServiceImpl();
        SzysBImportServiceImpl b = new SzysBImportServiceImpl();
        assertEquals("success", failed(a.validResultMap(vo, good, template)));
        assertEquals("success", failed(b.validResultMap(vo, good, template)));
        // Handler a reports the region failure in its result.
        assertEquals(outside, failed(a.validResultMap(vo("200", "szys", "2024-04-01", "2024-06-30"), good, template)));
        // Handler b throws for an amount that differs from the rate.
        assertEquals("第13行适用税额不是该征收子目的适用税额", refusal(() -> b.validResultMap(vo, water("地表水水资源税", "一般取用水", "2"), template)));
        assertTrue(refusal(() -> b.validResultMap(vo, water("海水", "一般取用水", "1.6"), template)).startsWith("第13行征收品目不符合要求"));
        assertTrue(refusal(() -> b.validResultMap(vo, water("地下水水资源税", "特殊取用水", "1.6"), template)).startsWith("第13行征收子目不符合要求"));

        // The existing-report look-up needs the tax authority as well as org, type and period.
        vo.setTaxauthority("7");
        assertNull(a.queryReportExistsId(vo));
        DynamicObject report = save("tcvat_nsrxx", "org", 100L, "type", "szys", "taxauthority", 7L,
                "skssqq", date("2024-04-01"), "skssqz", date("2024-06-30"));
        assertEquals(report.getPkValue(), b.queryReportExistsId(vo).get("id"));
        // Both handlers draw on one numbering sequence: a gets 00001 and b the next number.
        assertEquals("TCWAT_DECLARE_QUERY" + today() + "00001", a.getBillNo(null, null));
        assertEquals("TCWAT_DECLARE_QUERY" + today() + "00002", b.getBillNo(null, null));
    }

    @Test
    void nonResidentWithholdingChecksRowPeriodsAndRequiredFilingFields() {
        DkdjImportServiceImpl dkdj = new DkdjImportServiceImpl();
        Map<String, String> rm = cells("tcnfep_declare_dkdjde#1#startdate", "2024-04-01", "tcnfep_declare_dkdjde#1#enddate", "2024-04-30",
                "tcnfep_declare_entry#1#startdate", "2024-04-01", "tcnfep_declare_entry#1#enddate", "2024-04-30");
        // This handler checks only the map, so a null vo and template are accepted.
        assertEquals("success", failed(dkdj.validResultMap(null, rm, null)));
        rm.put("tcnfep_declare_entry#1#enddate", "");
        // An empty end date counts as missing, and the message names the detail sheet.
        assertEquals("【代扣代缴税款报告明细表】页签明细行的税款所属期起、止时间未填写或格式填写有误", failed(dkdj.validResultMap(null, rm, null)));
        rm.put("tcnfep_declare_dkdjde#1#startdate", "2024-05-01");
        // A start after the end is refused on the report sheet.
        assertEquals("【代扣代缴税款报告表】页签明细行的税款所属期起不能晚于税款所属期止", failed(dkdj.validResultMap(null, rm, null)));
        assertNull(dkdj.queryReportExistsId(null));
        assertTrue(dkdj.getBillNo(null, null).startsWith("TCNFEP_DKDJ_DECLARE_MAIN"));

        KjqysdsImportServiceImpl kj = new KjqysdsImportServiceImpl();
        // sbfs 2 requires the designated-withholding fields.
        Map<String, String> filed = cells("tcnfep_kjywrjbxx#1#sbfs", "2", "tcnfep_zgswjgzdkjqk#1#zdkjwsbh", "W1",
                "tcnfep_zgswjgzdkjqk#1#hdlrl", "15", "tcnfep_zgswjgzdkjqk#1#paydate", "2024-04-01",
                "tcnfep_zgswjgzdkjqk#1#payamount", "100", "tcnfep_zgswjgzdkjqk#1#bckjskje", "10");
        assertEquals("success", failed(kj.validResultMap(null, filed, null)));
        filed.remove("tcnfep_zgswjgzdkjqk#1#paydate");
        // A missing required field is thrown, naming the sheet and the field.
        assertEquals("请填写：主管税务机关指定扣缴情况#支付日期", refusal(() -> kj.validResultMap(null, filed, null)));
        filed.put("tcnfep_kjywrjbxx#1#sbfs", "3");
        // With sbfs 3 the designated-withholding fields are no longer required.
        assertEquals("success", failed(kj.validResultMap(null, filed, null)));
        ImportDataVo vo = new ImportDataVo();
        // With an empty vo, the period becomes the current month.
        kj.initImportData(vo, filed);
        assertEquals(DateUtils.getFirstDateOfMonth(new Date()), vo.getStartDate());
        assertEquals(DateUtils.format(DateUtils.getLastDateOfMonth1(new Date())), filed.get("tcvat_nsrxx#1#skssqz"));
        assertNull(kj.queryReportExistsId(vo));
    }

    @Test
    void exportRefundNumberTakesTheMonthAndTheReportIsFoundByBatch() {
        // The month argument's year and month digits replace MONTH in the prefix, and a
        // three-digit sequence follows, starting at 001.
        save("bos_coderule", "bizobject", "tcetr_declare_main", "prefix", "TR-MONTH-", "dateformat", "", "seqlength", 3);
        DrawBackImportServiceImpl handler = new DrawBackImportServiceImpl();
        assertEquals("TR-202404-001", handler.getBillNo(null, "2024-04"));

        ImportDataVo vo = vo("100", "tcetr", "2024-04-01", "2024-04-30");
        vo.setResultMap(cells("tcetr_declare_main#1#batchno", "B2"));
        // The same org and month but a different batch does not match.
        save("tcetr_declare_main", "org", 100L, "month", date("2024-04-01"), "batchno", "B1", "sourcetype", "2");
        assertNull(handler.queryReportExistsId(vo));
        DynamicObject report = save("tcetr_declare_main", "org", 100L, "month", date("2024-04-01"), "batchno", "B2", "sourcetype", "2");
        DynamicObject found = handler.queryReportExistsId(vo);
        assertEquals(report.getPkValue(), found.get("id"));
        // The found object exposes datatype holding the stored sourcetype value.
        assertEquals("2", found.getString("datatype"));
    }
}
