/*
 * Lists the orgs a user may act on as taxpayers by combining two queries. The permission result
 * narrows the bastax_taxorg rows that are taxpayers with status 1. The resulting org ids are then
 * limited by TaxcMainDataServiceHelper to those with an audited, enabled tax subject record,
 * ordered by org number.
 */
package kd.taxc.bdtaxr.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;

/**
 * 税务组织档案与纳税主体信息的组合查询
 */
public class TaxcCombineDataServiceHelper {

    /**
     * 用户有权限的纳税主体组织：税务组织为纳税人且启用，并有已审核且可用的纳税主体信息
     */
    public static TaxResult<List<Long>> queryTaxcMainOrgIdByIsTaxpayerWithPerm(Long userId, String appId, String entityId, String permItemId) {
        HasPermOrgResult permOrgs = PermissionUtils.getAllPermOrgsByUserId(appId, entityId, permItemId, userId);
        List<QFilter> filters = new ArrayList<>(3);
        filters.add(new QFilter("istaxpayer", QCP.equals, Boolean.TRUE));
        filters.add(new QFilter("status", QCP.equals, "1"));
        // With all-org permission no org filter is added, so every qualifying tax org is
        // considered.
        if (!permOrgs.hasAllOrgPerm()) {
            filters.add(new QFilter("org", QCP.in, permOrgs.getHasPermOrgs()));
        }
        List<Long> taxpayers = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("bastax_taxorg", "org.id as orgid", filters.toArray(new QFilter[0]))) {
            taxpayers.add(row.getLong("orgid"));
        }
        // Returning early avoids an in filter over an empty list; the result is a success holding
        // an empty list.
        if (taxpayers.isEmpty()) {
            return TaxResult.success(new ArrayList<>());
        }
        return TaxResult.success(TaxcMainDataServiceHelper.queryValidOrgIds(new QFilter("orgid", QCP.in, taxpayers), "orgid.number"));
    }
}
