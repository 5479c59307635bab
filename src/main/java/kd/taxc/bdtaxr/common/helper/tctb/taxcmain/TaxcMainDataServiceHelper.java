/*
 * Reads tax subject records in two ways. Light queries check existence, org ids or status fields.
 * Full loads go through loadTaxMains, which queries primary keys first and then loads complete
 * objects with their entries. Most methods add validFilter so that only audited and enabled
 * records count. queryTaxcMainByOrgIdsWithNoStatus skips that filter, and
 * isTaxcMainByOrgIdAndIsTaxpayer checks status row by row so it can tell unaudited records apart
 * from absent ones. Every TaxResult returned is a success except in that unaudited case.
 */
package kd.taxc.bdtaxr.common.helper.tctb.taxcmain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.errorcode.TaxcErrorCode;

/**
 * 纳税主体信息（tctb_tax_main）：每个税务组织一条，orgid 为组织，taxorg 为其税务组织档案，
 * status 为数据状态（C 已审核），enable 为使用状态（1 可用），categoryentryentity 为税种分录。
 * 除注明外只取已审核且可用的纳税主体。
 */
public class TaxcMainDataServiceHelper {

    private static final String TAX_MAIN = "tctb_tax_main";
    private static final String AUDITED = "C";
    private static final String ENABLED = "1";

    /**
     * 组织的纳税主体信息（完整对象），没有时data为null
     */
    public static TaxResult<DynamicObject> queryTaxcMainByOrgId(Long orgId) {
        List<DynamicObject> list = loadTaxMains(new QFilter("orgid", QCP.equals, orgId), true);
        // When several records match, only the first one loaded is returned.
        return TaxResult.success(list.isEmpty() ? null : list.get(0));
    }

    /**
     * 不论数据状态与使用状态，取组织在该税收制度下的纳税主体信息
     */
    public static TaxResult<List<DynamicObject>> queryTaxcMainByOrgIdsWithNoStatus(List<Long> orgIds, Long taxSystem) {
        QFilter filter = new QFilter("orgid", QCP.in, orgIds).and(new QFilter("taxationsys", QCP.equals, taxSystem));
        return TaxResult.success(loadTaxMains(filter, false));
    }

    /**
     * 组织是否有已审核且可用的纳税主体信息
     */
    public static TaxResult<Boolean> isTaxcMainByOrgId(Long orgId) {
        return TaxResult.success(QueryServiceHelper.exists(TAX_MAIN,
                new QFilter[]{new QFilter("orgid", QCP.equals, orgId), validFilter()}));
    }

    /**
     * 组织是否为纳税主体：有已审核且可用的纳税主体信息，且其税务组织为纳税人。
     * 纳税主体信息未审核时返回失败，编码为 TAXC_BILLSTATUS_CODE。
     */
    public static TaxResult<Boolean> isTaxcMainByOrgIdAndIsTaxpayer(Long orgId) {
        DynamicObjectCollection rows = QueryServiceHelper.query(TAX_MAIN, "status,enable,taxorg.istaxpayer as istaxpayer",
                new QFilter[]{new QFilter("orgid", QCP.equals, orgId)});
        boolean unaudited = false;
        // The first row that is audited and enabled decides the result from its tax org's taxpayer
        // flag. An audited but disabled row is skipped without setting unaudited.
        for (DynamicObject row : rows) {
            if (AUDITED.equals(row.getString("status"))) {
                if (ENABLED.equals(row.getString("enable"))) {
                    return TaxResult.success(row.getBoolean("istaxpayer"));
                }
            } else {
                unaudited = true;
            }
        }
        // Fails only when no row was usable and at least one was not audited. For example, a
        // single unaudited row gives a failure with FALSE data, while only audited-but-disabled
        // rows, or no rows, give success with FALSE.
        if (unaudited) {
            return TaxResult.fail(TaxcErrorCode.TAXC_BILLSTATUS_CODE.getCode(),
                    ResManager.loadKDString("纳税主体信息未审核，请先到基础设置-纳税主体信息中审核。", "TaxcMainDataServiceHelper_0", "taxc-bdtaxr-common"),
                    Boolean.FALSE);
        }
        return TaxResult.success(Boolean.FALSE);
    }

    /**
     * 税务组织档案的统一社会信用代码对应的组织
     */
    public static TaxResult<List<Long>> queryTaxcMainOrgIdsByUnifiedsocialCodes(List<String> codes) {
        return TaxResult.success(queryValidOrgIds(new QFilter("taxorg.unifiedsocialcode", QCP.in, codes), null));
    }

    /**
     * 符合条件的已审核且可用的纳税主体的组织（不重复），按 orderBy 排序（可为null）
     */
    public static List<Long> queryValidOrgIds(QFilter filter, String orderBy) {
        List<Long> orgIds = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(TAX_MAIN, "orgid", new QFilter[]{filter, validFilter()}, orderBy)) {
            Long orgId = row.getLong("orgid");
            // Drops duplicate org ids and keeps each at its first position in the ordered query.
            // contains scans the list, so the cost grows with the square of the row count.
            if (!orgIds.contains(orgId)) {
                orgIds.add(orgId);
            }
        }
        return orgIds;
    }

    /**
     * 含该税种的纳税主体信息，税种分录只保留该税种的行
     */
    public static TaxResult<List<DynamicObject>> queryTaxcMainCategoryByOrgIdsAndTaxtype(List<Long> orgIds, String taxtype) {
        QFilter filter = new QFilter("orgid", QCP.in, orgIds).and(new QFilter("categoryentryentity.taxtype", QCP.equals, taxtype));
        List<DynamicObject> list = loadTaxMains(filter, true);
        for (DynamicObject taxMain : list) {
            // The trimming happens in memory only. The filter matched subjects that have the tax
            // type in any entry row; the other rows are removed from the returned objects and not
            // saved back.
            taxMain.getDynamicObjectCollection("categoryentryentity").removeIf(row -> !Objects.equals(taxtype, row.getString("taxtype")));
        }
        return TaxResult.success(list);
    }

    /**
     * 纳税主体信息（含其他税费分录 qtsfentity）
     */
    public static TaxResult<List<DynamicObject>> queryTaxcMainQtsfByOrgId(List<Long> orgIds) {
        return TaxResult.success(loadTaxMains(new QFilter("orgid", QCP.in, orgIds), true));
    }

    private static QFilter validFilter() {
        return new QFilter("status", QCP.equals, AUDITED).and(new QFilter("enable", QCP.equals, ENABLED));
    }

    private static List<DynamicObject> loadTaxMains(QFilter filter, boolean onlyValid) {
        QFilter[] filters = onlyValid ? new QFilter[]{filter, validFilter()} : new QFilter[]{filter};
        // Keys are queried first so that load can return complete objects, entries included.
        List<Object> pks = QueryServiceHelper.queryPrimaryKeys(TAX_MAIN, filters, "id", -1);
        // An empty key list returns early instead of calling load with no ids.
        if (pks.isEmpty()) {
            return new ArrayList<>();
        }
        // Wrapped in a new ArrayList so callers get a modifiable list rather than the fixed-size
        // Arrays.asList view.
        return new ArrayList<>(Arrays.asList(BusinessDataServiceHelper.load(pks.toArray(), EntityMetadataCache.getDataEntityType(TAX_MAIN))));
    }
}
