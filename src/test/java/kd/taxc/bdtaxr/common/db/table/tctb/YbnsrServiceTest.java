/*
 * Checks YbnsrService against the in-memory store in three areas: building a declaration's
 * main-record map from the org's tax subject, finding a declaration and its previous period, and
 * reading, resetting and deleting the sheet tables linked to it. Each test starts from an emptied
 * store with user 7 as the current user. The declare helper saves a monthly main record for org
 * 100, type qysdsjb and template 9.
 */
package kd.taxc.bdtaxr.common.db.table.tctb;

import static kd.taxc.bdtaxr.common.util.DeclareUtilsTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

class YbnsrServiceTest {

    /**
     * Sheet table listed in the template type's entry; its rows link to a declaration through
     * sbbid.
     */
    static final String SHEET = "bdtaxr_test_declare_sheet";

    @BeforeEach
    void setUp() {
        MemoryStore.reset();
        // createYbnsr is expected to write this id as the creator.
        RequestContext.get().setCurrUserId(7L);
    }

    /**
     * The billno is "SBB-" plus the id, so the queries below can be told apart by billno.
     */
    static DynamicObject declare(long id, String start, String end) {
        return save(YbnsrService.TCVAT_NSRXX, "id", id, "billno", "SBB-" + id, "org", 100L, "type", "qysdsjb",
                "templateid", 9L, "skssqq", DateUtils.stringToDate(start), "skssqz", DateUtils.stringToDate(end),
                "taxlimit", "month", "ewblxh", "1");
    }

    /**
     * Number of rows in the entity, with no filter.
     */
    static int count(String entity) {
        return QueryServiceHelper.query(entity, "id", null).size();
    }

    @Test
    void mainRecordMapIsBuiltFromTheOrgsTaxSubject() {
        // Tax subject of org 100; its entry supplies the credit code and taxpayer name that the
        // map reads.
        DynamicObject taxorg = BusinessDataServiceHelper.newDynamicObject("bastax_taxorg");
        taxorg.set("org", 100L);
        DynamicObject chn = taxorg.getDynamicObjectCollection("entryentity").addNew();
        chn.set("entry_taxationsys", 1L);
        chn.set("entry_unifiedsocialcode", "91310000MA1K");
        chn.set("entry_taxpayer", "华东公司");
        SaveServiceHelper.save(new DynamicObject[]{taxorg});
        // Points at that tax subject and supplies the legal representative and the bank entry.
        DynamicObject taxMain = BusinessDataServiceHelper.newDynamicObject("tctb_tax_main");
        taxMain.set("orgid", 100L);
        taxMain.set("taxorg", taxorg.getPkValue());
        taxMain.set("legalpeople", "张三");
        DynamicObject bank = taxMain.getDynamicObjectCollection("entryentity").addNew();
        bank.set("bankname", "工商银行");
        bank.set("bankacct", "6222");
        SaveServiceHelper.save(new DynamicObject[]{taxMain});

        // January 1 to March 31 is a full quarter, so taxlimit is expected as "season". The
        // zerodeclare entry of the extra map passes straight through, and "5001" becomes the
        // billno.
        Map<String, String> map = YbnsrService.createYbnsr("5001", "zzsybnsr", "100", "2024-01-01", "2024-03-31", true,
                Collections.singletonMap("zerodeclare", "0"), 9L);
        assertEquals("91310000MA1K", map.get("tcvat_nsrxx#1#nsrsbh"));
        assertEquals("华东公司", map.get("tcvat_nsrxx#1#nsrmc"));
        assertEquals("张三", map.get("tcvat_nsrxx#1#fddbrxm"));
        assertEquals("工商银行", map.get("tcvat_nsrxx#1#khyh"));
        assertEquals("season", map.get("tcvat_nsrxx#1#taxlimit"));
        assertEquals("5001", map.get("tcvat_nsrxx#1#billno"));
        assertEquals("7", map.get("tcvat_nsrxx#1#creator"));
        assertEquals("0", map.get("tcvat_nsrxx#1#zerodeclare"));
        // No address was saved, so this key is left out of the map rather than set empty.
        assertFalse(map.containsKey("tcvat_nsrxx#1#zcdz"));
        // through the handler interface: the bill number given; a single day is no regular period
        Map<String, String> oneDay = new YbnsrService().createDeclareMain("5001", "B-1", "zzsybnsr", "100", "2024-03-05",
                "2024-03-05", false, null, 9L);
        assertEquals("B-1", oneDay.get("tcvat_nsrxx#1#billno"));
        assertEquals("count", oneDay.get("tcvat_nsrxx#1#taxlimit"));
    }

    @Test
    void queriesFindTheDeclarationAndItsPreviousPeriod() {
        // Two consecutive months for the same org and type.
        declare(5001L, "2024-03-01", "2024-03-31");
        declare(5000L, "2024-02-01", "2024-02-29");
        assertEquals("SBB-5001", YbnsrService.queryYbnsr("100", "qysdsjb", "2024-03-01", "2024-03-31", null).getString("billno"));
        // The previous period's id comes back as text.
        assertEquals("5000", YbnsrService.queryYbnsrPre("100", "qysdsjb", "2024-03-01", "2024-03-31"));
        assertEquals("5000", YbnsrService.queryYbnsrPreByDatePoint("100", "qysdsjb", "2024-03-01"));
        // February has no earlier declaration, so the answer is "0" rather than null.
        assertEquals("0", YbnsrService.queryYbnsrPre("100", "qysdsjb", "2024-02-01", "2024-02-29"));
        assertEquals("SBB-5000", YbnsrService.queryYbnsr("5000").getString("billno"));
        // Org 200 has no declaration, so the lookup gives null.
        assertNull(YbnsrService.queryYbnsr("200", "qysdsjb", "2024-03-01", "2024-03-31", null));
        // True because the February record matches the org, type, monthly taxlimit and dates.
        assertTrue(YbnsrService.isExistsSbbs(Collections.singletonList("100"), Collections.singletonList("qysdsjb"),
                "month", "2024-02-01", "2024-02-29"));
    }

    @Test
    void sheetTablesAreReadResetAndDeletedWithTheDeclaration() {
        // The type names tcvat_nsrxx as its main table and lists SHEET in its entry. Template 9
        // points at this type, which links the declaration's template id to that sheet list.
        DynamicObject type = save("tpo_template_type", "number", "qysdsjb", "maintable", "tcvat_nsrxx");
        type.getDynamicObjectCollection("entryentity").addNew().set("entityid", SHEET);
        SaveServiceHelper.save(new DynamicObject[]{type});
        save("bdtaxr_template_main", "id", 9L, "number", "QYSDSJB-01", "type", type.getPkValue());
        declare(5001L, "2024-03-01", "2024-03-31");
        save(SHEET, "sbbid", "5001", "ewblxh", "1", "amount", new BigDecimal("12.50"));
        save(SHEET, "sbbid", "5001", "ewblxh", "2", "amount", new BigDecimal("3"));
        // A row of another declaration; every step below must leave it in place.
        save(SHEET, "sbbid", "6001", "ewblxh", "1");

        // Keyed by entity: the two SHEET rows of 5001, without the 6001 row, plus the main record.
        Map<String, DynamicObjectCollection> tables = YbnsrService.queryYbnsrTable("qysdsjb", "5001", "100", null);
        assertEquals(2, tables.get(SHEET).size());
        assertEquals("SBB-5001", tables.get(YbnsrService.TCVAT_NSRXX).get(0).getString("billno"));

        // The reset drops the sheet rows of 5001 and clears the main record's ewblxh, but keeps
        // the record itself.
        assertTrue(YbnsrService.resetYbnsrTable("5001", "9"));
        assertEquals(1, count(SHEET));
        assertNull(BusinessDataServiceHelper.loadSingle(5001L, YbnsrService.TCVAT_NSRXX).getString("ewblxh"));

        save(SHEET, "sbbid", "5001", "ewblxh", "1");
        save("bdtaxr_pay_record", "sbbid", "5001");
        // Maps type qysdsjb to a source entity, whose rows with sbbid 5001 the delete is also
        // expected to remove.
        save("bdtaxr_source_relation", "templatetype", "qysdsjb", "source", "bdtaxr_test_source", "sourcetemp",
                "bdtaxr_test_sourcetemp");
        save("bdtaxr_test_source", "sbbid", 5001L);
        // A blank id is refused with false.
        assertFalse(YbnsrService.deleteYbnsrTable(" "));
        assertTrue(YbnsrService.deleteYbnsrTable("5001"));
        assertEquals(0, count(YbnsrService.TCVAT_NSRXX));
        // Only the 6001 row is left; the re-added 5001 row was deleted along with the declaration.
        assertEquals(1, count(SHEET));
        assertEquals(0, count("bdtaxr_pay_record"));
        assertEquals(0, count("bdtaxr_test_source"));
    }
}
