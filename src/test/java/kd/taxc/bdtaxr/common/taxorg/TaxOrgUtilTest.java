/*
 * Checks the tax-org helpers against the in-memory store. A helper saves a tax org with one entry
 * row per taxation-system id and reloads it. The test then checks that lookup by org id finds it,
 * and that payer, code and status are read from the row whose taxation system is 1.
 */
package kd.taxc.bdtaxr.common.taxorg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class TaxOrgUtilTest {

    @AfterEach
    void clearStore() {
        // Clears the store after each test so one test's saved tax orgs are not found by the next.
        MemoryStore.reset();
    }

    /**
     * Each taxation-system id becomes one entry row whose text fields end in that id. For example,
     * system 7 gives "payer-7", so an expected value shows which row was read.
     */
    private static DynamicObject saveTaxOrg(long orgId, long... taxationSystems) {
        DynamicObject taxorg = BusinessDataServiceHelper.newDynamicObject("bastax_taxorg");
        taxorg.set("org", orgId);
        DynamicObjectCollection rows = taxorg.getDynamicObjectCollection("entryentity");
        for (long sys : taxationSystems) {
            DynamicObject row = rows.addNew();
            row.set("entry_taxationsys", sys);
            row.set("entry_taxpayer", "payer-" + sys);
            row.set("entry_unifiedsocialcode", "code-" + sys);
            row.set("entry_status", "status-" + sys);
        }
        SaveServiceHelper.save(new DynamicObject[]{taxorg});
        // Reloads the saved record so the assertions read stored values rather than the object
        // built here.
        return BusinessDataServiceHelper.loadSingle(taxorg.getPkValue(), "bastax_taxorg");
    }

    @Test
    void taxOrgIsFoundByItsOrgAndEntryValuesComeFromTheChineseTaxationSystemRow() {
        // Org 11 gets rows for systems 7 and then 1. The expected values come from the second row,
        // so the helpers pick the row by system and not by position.
        DynamicObject taxorg = saveTaxOrg(11L, 7L, 1L);

        assertTrue(TaxOrgUtil.isTaxAccount(11L));
        assertFalse(TaxOrgUtil.isTaxAccount(12L));
        assertEquals("payer-1", TaxOrgUtil.getTaxpayer(taxorg));
        assertEquals("code-1", TaxOrgUtil.getUnifiedsocialcode(taxorg));
        assertEquals("status-1", TaxOrgUtil.getStatus(taxorg));
        // no Chinese taxation system row, or no tax org, gives empty text
        assertEquals("", TaxOrgUtil.getTaxpayer(saveTaxOrg(21L, 7L)));
        assertEquals("", TaxOrgUtil.getStatus(null));
    }
}
