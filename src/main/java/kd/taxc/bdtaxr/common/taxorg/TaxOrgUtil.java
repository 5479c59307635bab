/*
 * Answers tax-organization questions. isTaxAccount reports whether any bastax_taxorg record points
 * at the given org. The three getters read one string field from the tax org's entryentity row for
 * the taxation system with the CHN mapping id. They all delegate to getFieldValue, which returns
 * an empty string when the tax org is null or no row matches.
 */
package kd.taxc.bdtaxr.common.taxorg;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;

public class TaxOrgUtil {

    public static boolean isTaxAccount(Long orgid) {
        QFilter orgFilter = new QFilter("org", QCP.equals, orgid);
        return QueryServiceHelper.exists("bastax_taxorg", new QFilter[]{orgFilter});
    }

    public static String getUnifiedsocialcode(DynamicObject taxorg) {
        return getFieldValue(taxorg, "entry_unifiedsocialcode", TaxationsysMappingEnum.CHN.getId());
    }

    public static String getTaxpayer(DynamicObject taxorg) {
        return getFieldValue(taxorg, "entry_taxpayer", TaxationsysMappingEnum.CHN.getId());
    }

    public static String getStatus(DynamicObject taxorg) {
        return getFieldValue(taxorg, "entry_status", TaxationsysMappingEnum.CHN.getId());
    }

    private static String getFieldValue(DynamicObject taxorg, String fieldName, Long taxationsys) {
        if (taxorg != null) {
            // Keeps only the first entryentity row whose taxation system id equals taxationsys, so
            // later rows for the same system are ignored. The Long is unboxed, so the ids are
            // compared by value.
            Optional<DynamicObject> optional = taxorg.getDynamicObjectCollection("entryentity").stream().filter(d -> d.getLong("entry_taxationsys.id") == taxationsys).findFirst();
            if (optional.isPresent()) {
                return optional.get().getString(fieldName);
            }
        }
        return "";
    }
}
