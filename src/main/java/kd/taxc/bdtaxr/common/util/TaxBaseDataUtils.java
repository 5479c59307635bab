/*
 * Reads one tax-category entry row from an organization's taxpayer master data. The query selects
 * entry fields aliased to plain names and restricts them to the org, the Chinese taxation system
 * and the tax type. It returns that single row, or null.
 */
package kd.taxc.bdtaxr.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;

/**
 * 纳税主体基础资料查询
 */
public class TaxBaseDataUtils {

    /**
     * Each entry field is aliased to its bare name, so callers read fields such as enable or
     * deadline directly. id is the entry row's id, not the header's.
     */
    private static final String CATEGORY_FIELDS = "categoryentryentity.id as id,categoryentryentity.taxtype as taxtype,"
            + "categoryentryentity.taxpayertype as taxpayertype,categoryentryentity.enable as enable,"
            + "categoryentryentity.fcsenable as fcsenable,categoryentryentity.cztdsysenable as cztdsysenable,"
            + "categoryentryentity.residenttype as residenttype,categoryentryentity.levytype as levytype,"
            + "categoryentryentity.deadline as deadline";

    /**
     * 组织纳税主体信息（中国税收制度）中该税种的税种分录行（enable、taxpayertype、residenttype、levytype、deadline 等），没有时为null
     */
    public static DynamicObject queryCategoryByTaxtype(Long orgId, String taxtype) {
        // Filtering on an entry field makes the query return entry-level rows. queryOne gives back
        // one of them, so if an org has several entries of the same tax type, only one is
        // returned.
        return QueryServiceHelper.queryOne("tctb_tax_main", CATEGORY_FIELDS, new QFilter[]{
                new QFilter("orgid", QCP.equals, orgId),
                new QFilter("taxationsys", QCP.equals, TaxationsysMappingEnum.CHN.getId()),
                new QFilter("categoryentryentity.taxtype", QCP.equals, taxtype)});
    }
}
