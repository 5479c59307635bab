/*
 * Checks how an org's filing type, business type, application need and working-paper type follow
 * from an audited corporate-income-tax org group, a tax main record and last year's declarations.
 * setUp builds a qysds group, status "2", billstatus "C", effective 2023-01-01. In it, head org
 * 201 has declaration "2", and branches 202 (sharing) and 203 (not sharing) have declaration "3"
 * under 201. Org 204 is in no group. Only the head gets a tax main record, with a levy type and
 * one apitude row. declaredLastYear adds a first-quarter 2023 declaration with its A000000 row,
 * and the store is reset after each test.
 */
package kd.taxc.bdtaxr.common.tccit.common;

import static kd.taxc.bdtaxr.common.util.date.DateUtils.stringToDate;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;

class DeclareCompanyTypeUtilsTest {

    /**
     * Org ids are strings because the methods under test take strings; they are parsed to long
     * where records store them.
     */
    private static final String HEAD = "201";
    private static final String BRANCH = "202";
    private static final String BRANCH_NO_SHARE = "203";
    private static final String ALONE = "204";
    /**
     * The first quarter of 2024; END is also the date at which the group must be in force.
     */
    private static final String START = "2024-01-01";
    private static final String END = "2024-03-31";

    /**
     * Kept as a field so tests can change dates or status and save the same group again.
     */
    private DynamicObject group;

    @BeforeEach
    void setUp() {
        group = BusinessDataServiceHelper.newDynamicObject("tctb_org_group_latest");
        group.set("taxtype", "qysds");
        group.set("status", "2");
        group.set("billstatus", "C");
        group.set("effectdate", stringToDate("2023-01-01"));
        orgRow(HEAD, "2", true, 0L);
        orgRow(BRANCH, "3", true, Long.parseLong(HEAD));
        orgRow(BRANCH_NO_SHARE, "3", false, Long.parseLong(HEAD));
        save(group);
        DynamicObject taxMain = BusinessDataServiceHelper.newDynamicObject("tctb_tax_main");
        taxMain.set("orgid", Long.parseLong(HEAD));
        taxMain.set("taxationsys", TaxationsysMappingEnum.CHN.getId());
        DynamicObject category = taxMain.getDynamicObjectCollection("categoryentryentity").addNew();
        category.set("taxtype", "qysds");
        category.set("levytype", "czzs");
        // The head's single apitude row; ApitudeUtils returns it below and nothing for org 204.
        taxMain.getDynamicObjectCollection("apitudeentryentity").addNew().set("apitudetype", "xwqy");
        save(taxMain);
    }

    @AfterEach
    void tearDown() {
        MemoryStore.reset();
    }

    @Test
    void filingTypeOfGroupMembersAndOfASmallLowProfitHeadOrg() {
        declaredLastYear(HEAD, "declared", "是");
        // Head in a group gives 210, the sharing branch 311, the non-sharing branch 312, and an
        // org outside any group 100.
        assertEquals("210", DeclareCompanyTypeUtils.getDeclareCompanyType(HEAD, END));
        assertEquals("311", DeclareCompanyTypeUtils.getDeclareCompanyType(BRANCH, END));
        assertEquals("312", DeclareCompanyTypeUtils.getDeclareCompanyType(BRANCH_NO_SHARE, END));
        assertEquals("100", DeclareCompanyTypeUtils.getDeclareCompanyType(ALONE, END));

        // the head org declared last year's quarter as a small low-profit enterprise
        assertEquals("1", DeclareCompanyTypeUtils.getBusinesstype(HEAD, START, END));
        // The branch gives "3", while the head (with its record) and the lone org 204 both give
        // "1".
        assertEquals("3", DeclareCompanyTypeUtils.getBusinesstype(BRANCH, START, END));
        assertEquals("1", DeclareCompanyTypeUtils.getBusinesstype(ALONE, START, END));
        // a sharing branch of a small head org, grouped before this year, needs no application
        assertTrue(DeclareCompanyTypeUtils.noNeedApply("311", BRANCH, START, END));

        // The period type picks the code: "year" gives WP01 and "quarter" gives WP11. Org 204,
        // with no tax main record, gets empty text.
        assertEquals("WP01", DeclareCompanyTypeUtils.getDgType(HEAD, END, "year"));
        assertEquals("WP11", DeclareCompanyTypeUtils.getDgType(HEAD, END, "quarter"));
        assertEquals("", DeclareCompanyTypeUtils.getDgType(ALONE, END, "year"));
        assertEquals(1, ApitudeUtils.getApitudeEntryEntity(Long.parseLong(HEAD)).size());
        assertTrue(ApitudeUtils.getApitudeEntryEntity(Long.parseLong(ALONE)).isEmpty());
    }

    @Test
    void notSmallWithoutADeclaredSmallEnterpriseRecordOfLastYear() {
        // A record still in "editing" does not count, so the head gives "2" and the branch has to
        // apply.
        declaredLastYear(HEAD, "editing", "是");
        assertEquals("2", DeclareCompanyTypeUtils.getBusinesstype(HEAD, START, END));
        assertFalse(DeclareCompanyTypeUtils.noNeedApply("311", BRANCH, START, END));

        // A declared record flagged 否 instead of 是 also gives "2".
        declaredLastYear(HEAD, "declared", "否");
        assertEquals("2", DeclareCompanyTypeUtils.getBusinesstype(HEAD, START, END));
    }

    @Test
    void onlyAnAuditedGroupInForceAtTheEndDateCounts() {
        // The group becomes effective within the current year (2024-02-01).
        group.set("effectdate", stringToDate("2024-02-01"));
        save(group);
        // grouped during this year: the branch still has to apply
        assertFalse(DeclareCompanyTypeUtils.lessCurrentApply(BRANCH, END));
        assertFalse(DeclareCompanyTypeUtils.noNeedApply("311", BRANCH, START, END));

        group.set("effectdate", stringToDate("2023-01-01"));
        // The group's invalid date of 2024-02-29 falls before END, so the head is treated like an
        // org outside any group.
        group.set("invaliddate", stringToDate("2024-02-29"));
        save(group);
        assertEquals("100", DeclareCompanyTypeUtils.getDeclareCompanyType(HEAD, END));

        group.set("invaliddate", null);
        // A group whose billstatus is "A" rather than "C" is ignored as well, so the head again
        // gives 100.
        group.set("billstatus", "A");
        save(group);
        assertEquals("100", DeclareCompanyTypeUtils.getDeclareCompanyType(HEAD, END));
    }

    private void orgRow(String org, String declaration, boolean share, long parent) {
        DynamicObject row = group.getDynamicObjectCollection("orgrow").addNew();
        row.set("orgid", Long.parseLong(org));
        row.set("declaration", declaration);
        row.set("shareid", share);
        row.set("parentid", parent);
    }

    /**
     * Builds a quarterly qysdsjb declaration for 2023-01-01 to 2023-03-31 with the given status.
     * It also adds a linked A000000 row with ewblxh "1" carrying the small-enterprise flag.
     */
    private static void declaredLastYear(String org, String declarestatus, String xxwlqy) {
        DynamicObject nsrxx = BusinessDataServiceHelper.newDynamicObject("tcvat_nsrxx");
        nsrxx.set("org", Long.parseLong(org));
        nsrxx.set("type", "qysdsjb");
        nsrxx.set("skssqq", stringToDate("2023-01-01"));
        nsrxx.set("skssqz", stringToDate("2023-03-31"));
        nsrxx.set("taxlimit", "season");
        nsrxx.set("declarestatus", declarestatus);
        save(nsrxx);
        DynamicObject a000000 = BusinessDataServiceHelper.newDynamicObject("tccit_qysds_a000000");
        // sbbid holds the declaration's pk as text. The pk exists only after the save above, so
        // that save must come first.
        a000000.set("sbbid", String.valueOf(nsrxx.getPkValue()));
        a000000.set("ewblxh", "1");
        a000000.set("xxwlqy", xxwlqy);
        save(a000000);
    }

    private static void save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
    }
}
