/*
 * Looks up the tax org record for a taxpayer name and wraps it in a success result, so a missing
 * match shows up as a null payload rather than a failure.
 */
package kd.taxc.bdtaxr.common.helper.bastax.taxcorg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * 税务组织档案（bastax_taxorg）
 */
public class TaxcOrgDataServiceHelper {

    /**
     * 纳税人名称对应的税务组织（id、org、org.name、taxpayer、unifiedsocialcode），没有时data为null
     */
    public static TaxResult<DynamicObject> queryTaxcOrgByTaxpayer(String taxpayer) {
        DynamicObject taxOrg = QueryServiceHelper.queryOne("bastax_taxorg", "id,org,org.name,taxpayer,unifiedsocialcode",
                new QFilter[]{new QFilter("taxpayer", QCP.equals, taxpayer)});
        return TaxResult.success(taxOrg);
    }
}
