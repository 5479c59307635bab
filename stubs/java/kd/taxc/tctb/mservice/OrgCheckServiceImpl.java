/* Stand-in of app tctb's service OrgCheckService (registered as taxc.tctb.OrgCheckService): small, computed from the store. */
package kd.taxc.tctb.mservice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * Org checks of the tax platform app. Store layout read:
 * <ul>
 * <li>{@code bos_org}: id, name.</li>
 * <li>{@code bastax_taxorg} (tax org of an org): {@code org} (the bos_org), {@code status} ("1" = enabled),
 * {@code istaxpayer} (Boolean).</li>
 * <li>{@code tctb_tax_main} (tax subject): {@code orgid} (the bos_org), {@code status} ("C" = audited),
 * {@code enable} ("1" = usable).</li>
 * <li>{@code tctb_org_takerelation} (accounting org to tax org): {@code accountorg}, {@code taxorg}
 * (bos_org ids), {@code startdate}, {@code enddate} (null = open-ended).</li>
 * </ul>
 * Answers: orgEnable / isTaxPayerAuth give {code: "true" when the check FAILS else "false", failInfo};
 * setDefaultOrg gives {orgid} or {failInfo}; checkRelation a Boolean; licenseCheckByAppid true = refused.
 */
public class OrgCheckServiceImpl {

    /** The default org among orgList: orgid if usable, else the first usable one; usable = an enabled taxpayer tax org with an audited, usable tax subject. */
    public Map<String, Object> setDefaultOrg(Long orgid, List<Long> orgList) {
        Map<String, Object> result = new HashMap<>(4);
        Set<Long> usable = usableOrgs(orgList);
        if (orgid != null && usable.contains(orgid)) {
            result.put("orgid", orgid);
        } else if (!usable.isEmpty()) {
            result.put("orgid", usable.iterator().next());
        } else {
            result.put("failInfo", ResManager.loadKDString("当前没有可用的税务组织，请先在税务组织中维护纳税主体并启用。",
                    "OrgCheckServiceImpl_0", "taxc-tctb-mservice"));
        }
        return result;
    }

    /** The org's use control: its tax org must be enabled. */
    public Map<String, String> orgEnable(Long orgId, boolean needErrorMsg) {
        boolean enabled = QueryServiceHelper.exists("bastax_taxorg",
                new QFilter[]{new QFilter("org", "=", orgId), new QFilter("status", "=", "1")});
        return answer(!enabled, needErrorMsg, ResManager.loadKDString("“%s”组织未启用税务组织，请先在税务组织中启用。",
                "OrgCheckServiceImpl_1", "taxc-tctb-mservice"), orgId);
    }

    /** The org must be a taxpayer (its tax org marked as taxpayer). The entity is not part of the check. */
    public Map<String, String> isTaxPayerAuth(String orgId, String entityName, boolean needErrorMsg) {
        Long org = Long.valueOf(orgId);
        boolean taxpayer = QueryServiceHelper.exists("bastax_taxorg",
                new QFilter[]{new QFilter("org", "=", org), new QFilter("istaxpayer", "=", Boolean.TRUE)});
        return answer(!taxpayer, needErrorMsg, ResManager.loadKDString("“%s”组织不是纳税主体，请先在税务组织中设置为纳税主体。",
                "OrgCheckServiceImpl_2", "taxc-tctb-mservice"), org);
    }

    /** Whether the accounting org is related to a tax org during any part of the period. */
    public Boolean checkRelation(Long accountOrg, Date startDate, Date endDate) {
        for (DynamicObject row : QueryServiceHelper.query("tctb_org_takerelation", "startdate,enddate",
                new QFilter[]{new QFilter("accountorg", "=", accountOrg)})) {
            Date from = row.getDate("startdate");
            Date to = row.getDate("enddate");
            if ((from == null || endDate == null || !from.after(endDate))
                    && (to == null || startDate == null || !to.before(startDate))) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /** The org's licence for the app: the host's licence service always refuses, so this answers true (refused). */
    public boolean licenseCheckByAppid(String orgId, String appid) {
        return !Boolean.TRUE.equals(LicenseServiceHelper.checkByAppAndOrg(appid, Long.valueOf(orgId)).getHasLicense());
    }

    private static Set<Long> usableOrgs(Collection<Long> orgIds) {
        Set<Long> usable = new LinkedHashSet<>();
        if (orgIds == null || orgIds.isEmpty()) {
            return usable;
        }
        List<Long> ids = new ArrayList<>(orgIds);
        Set<Long> taxpayers = new LinkedHashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("bastax_taxorg", "org.id as orgid", new QFilter[]{
                new QFilter("org", "in", ids), new QFilter("istaxpayer", "=", Boolean.TRUE), new QFilter("status", "=", "1")})) {
            taxpayers.add(row.getLong("orgid"));
        }
        Set<Long> subjects = new LinkedHashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("tctb_tax_main", "orgid.id as orgid",
                new QFilter[]{new QFilter("orgid", "in", ids), new QFilter("status", "=", "C"), new QFilter("enable", "=", "1")})) {
            subjects.add(row.getLong("orgid"));
        }
        for (Long id : ids) {
            if (taxpayers.contains(id) && subjects.contains(id)) {
                usable.add(id);
            }
        }
        return usable;
    }

    private static Map<String, String> answer(boolean failed, boolean needErrorMsg, String failText, Long orgId) {
        Map<String, String> result = new HashMap<>(4);
        result.put("code", String.valueOf(failed));
        if (failed && needErrorMsg) {
            DynamicObject org = QueryServiceHelper.queryOne("bos_org", "name", new QFilter[]{new QFilter("id", "=", orgId)});
            result.put("failInfo", String.format(failText, org == null ? String.valueOf(orgId) : org.getString("name")));
        }
        return result;
    }
}
