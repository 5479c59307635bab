/*
 * Builds organization lists of id, name and number, sorted by number, for organization trees. Tax
 * organizations are read in two steps. queryTaxOrgs first collects the org ids referenced by tax
 * organization records that match the given filters, then loads those orgs from the org table.
 * queryOrgListHasPermission adds the taxpayer and permission filters before that step, and
 * getOrgLists passes none.
 */
package kd.taxc.bdtaxr.common.tctb.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;

/**
 * 组织树数据：组织列表（id、name、number），税务组织为已建税务组织档案（bastax_taxorg）的组织
 */
public class TreeUtils {

    private static final String BOS_ORG = "bos_org";
    private static final String TAXORG = "bastax_taxorg";
    private static final String ORG_FIELDS = "id,name,number";

    /**
     * 组装查询条件：字段 = 值
     */
    public static Map<String, String> convertParam(String key, String value) {
        Map<String, String> param = new HashMap<>(1);
        param.put(key, value);
        return param;
    }

    /**
     * 按条件查询组织；条件中有空值时查不到任何组织
     */
    public static DynamicObjectCollection queryOrgListByCondition(Map<String, String> param) {
        List<QFilter> filters = new ArrayList<>(param.size());
        for (Map.Entry<String, String> entry : param.entrySet()) {
            // An empty value in any entry makes the whole query return an empty collection instead
            // of filtering on it. For example, {number: ""} returns nothing, even when the other
            // entries are filled.
            if (EmptyCheckUtils.isEmpty(entry.getValue())) {
                return new DynamicObjectCollection();
            }
            filters.add(new QFilter(entry.getKey(), "=", entry.getValue()));
        }
        // Every entry becomes an equality filter, and all of them must hold together.
        return QueryServiceHelper.query(BOS_ORG, ORG_FIELDS, filters.toArray(new QFilter[0]), "number");
    }

    /**
     * 有权限的税务组织
     *
     * @param isTaxpayer true 时只取纳税主体组织
     */
    public static DynamicObjectCollection queryOrgListHasPermission(HasPermOrgResult hasPermOrgs, boolean isTaxpayer) {
        List<QFilter> filters = new ArrayList<>(2);
        if (isTaxpayer) {
            filters.add(new QFilter("istaxpayer", "=", Boolean.TRUE));
        }
        // A user with permission on all orgs gets no org filter, so every tax org is returned (or
        // every taxpayer one). Otherwise only the permitted org ids pass.
        if (!hasPermOrgs.hasAllOrgPerm()) {
            filters.add(new QFilter("org", "in", hasPermOrgs.getHasPermOrgs()));
        }
        return queryTaxOrgs(filters.toArray(new QFilter[0]));
    }

    /**
     * 全部税务组织
     */
    public static DynamicObjectCollection getOrgLists() {
        return queryTaxOrgs(new QFilter[0]);
    }

    private static DynamicObjectCollection queryTaxOrgs(QFilter[] taxOrgFilters) {
        Set<Long> orgIds = new LinkedHashSet<>();
        // The LinkedHashSet drops duplicate org ids when several tax org records point to the same
        // org.
        for (DynamicObject taxOrg : QueryServiceHelper.query(TAXORG, "org.id as orgid", taxOrgFilters)) {
            orgIds.add(taxOrg.getLong("orgid"));
        }
        // When no tax org record matches, the second query is skipped and an empty collection is
        // returned.
        if (orgIds.isEmpty()) {
            return new DynamicObjectCollection();
        }
        return QueryServiceHelper.query(BOS_ORG, ORG_FIELDS, new QFilter[]{new QFilter("id", "in", new ArrayList<>(orgIds))}, "number");
    }
}
