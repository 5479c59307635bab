package kd.taxc.bdtaxr.common.taxdeclare;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Each test seeds its own rows into MemoryStore and resets it afterwards.
 */
class NsrxxValidatorUtilsTest {

    @AfterEach
    void tearDown() {
        MemoryStore.reset();
    }

    @Test
    void onlyAnUnauditedTaxSubjectIsRefused() {
        // Status "A" on a taxpayer org is the refused case. The message is checked by substring.
        DynamicObject taxMain = taxMain(301L, "A", true);
        KDBizException e = assertThrows(KDBizException.class, () -> NsrxxValidatorUtils.nsrxxReviewed(301L));
        assertTrue(e.getMessage().contains("纳税主体信息未审核"));

        // Saving status "C" on the same row is enough to make the check pass.
        taxMain.set("status", "C");
        SaveServiceHelper.save(new DynamicObject[]{taxMain});
        assertDoesNotThrow(() -> NsrxxValidatorUtils.nsrxxReviewed(301L));
        // an audited subject whose tax org is no taxpayer, or no tax subject at all, is no review problem
        taxMain(302L, "C", false);
        assertDoesNotThrow(() -> NsrxxValidatorUtils.nsrxxReviewed(302L));
        // Org 303 has no tctb_tax_main row at all.
        assertDoesNotThrow(() -> NsrxxValidatorUtils.nsrxxReviewed(303L));
    }

    /**
     * The tax org is saved first so that its pk exists before the "taxorg" reference is set.
     */
    private static DynamicObject taxMain(long org, String status, boolean taxpayer) {
        DynamicObject taxOrg = BusinessDataServiceHelper.newDynamicObject("bastax_taxorg");
        taxOrg.set("org", org);
        taxOrg.set("istaxpayer", taxpayer);
        DynamicObject taxMain = BusinessDataServiceHelper.newDynamicObject("tctb_tax_main");
        taxMain.set("orgid", org);
        taxMain.set("status", status);
        SaveServiceHelper.save(new DynamicObject[]{taxOrg});
        taxMain.set("taxorg", taxOrg.getPkValue());
        SaveServiceHelper.save(new DynamicObject[]{taxMain});
        return taxMain;
    }
}
