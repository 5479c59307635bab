/*
 * Returns the apitudeentryentity collection from an org's tax main record. When no tax main record
 * is found it returns a new empty collection, so callers can iterate without a null check.
 */
package kd.taxc.bdtaxr.common.tccit.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;

public class ApitudeUtils {



    public static DynamicObjectCollection getApitudeEntryEntity(Long orgId) {
        DynamicObject taxMain = TaxcMainDataServiceHelper.queryTaxcMainByOrgId(orgId).getData();
        DynamicObjectCollection apitudeentryentity = new DynamicObjectCollection();
        if (taxMain == null) {
            return apitudeentryentity;
        }
        apitudeentryentity = taxMain.getDynamicObjectCollection("apitudeentryentity");
        return apitudeentryentity;
    }

}
