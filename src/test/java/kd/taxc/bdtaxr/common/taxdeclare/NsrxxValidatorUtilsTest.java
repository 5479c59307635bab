package kd.taxc.bdtaxr.common.taxdeclare;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;

class NsrxxValidatorUtilsTest {

    @AfterEach
    void tearDown() {
        MemoryStore.reset();
    }

    @Test
    void unauditedTaxSubjectIsRefusedAndAnAuditedOneAnswersWhetherItIsATaxpayer() {
        DynamicObject taxMain = taxMain(301L, "A", true);
        KDBizException e = assertThrows(KDBizException.class, () -> NsrxxValidatorUtils.nsrxxReviewed(301L));
        assertTrue(e.getMessage().contains("纳税主体信息未审核"));
        assertFalse(TaxcMainDataServiceHelper.isTaxcMainByOrgId(301L).getData());

        taxMain.set("status", "C");
        SaveServiceHelper.save(new DynamicObject[]{taxMain});
        assertDoesNotThrow(() -> NsrxxValidatorUtils.nsrxxReviewed(301L));
        assertTrue(TaxcMainDataServiceHelper.isTaxcMainByOrgIdAndIsTaxpayer(301L).getData());
        assertEquals(301L, TaxcMainDataServiceHelper.queryTaxcMainByOrgId(301L).getData().getLong("orgid"));

        taxMain(302L, "C", false);
        assertFalse(TaxcMainDataServiceHelper.isTaxcMainByOrgIdAndIsTaxpayer(302L).getData());
        // no tax subject at all is no review problem
        assertDoesNotThrow(() -> NsrxxValidatorUtils.nsrxxReviewed(303L));
        assertFalse(TaxcMainDataServiceHelper.isTaxcMainByOrgIdAndIsTaxpayer(303L).getData());
    }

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
