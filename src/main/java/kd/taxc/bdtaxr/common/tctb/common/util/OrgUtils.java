/*
 * Builds filters for, and runs single-row queries against, the org entity and the latest org group
 * entity, which records consolidated tax subjects by tax type and effective period.
 */
package kd.taxc.bdtaxr.common.tctb.common.util;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 组织及汇总纳税主体（tctb_org_group_latest）查询
 */
public class OrgUtils {

    private static final String ORG_GROUP = "tctb_org_group_latest";

    /**
     * 汇总纳税主体在date生效：生效日期不晚于date，且未失效（失效日期为空或不早于date）
     */
    public static QFilter getQFilter(Date date) {
        // The null check is combined with or inside the and, so a group with no invalid date
        // counts as in effect on any date from its effect date onward.
        return new QFilter("effectdate", QCP.less_equals, date)
                .and(new QFilter("invaliddate", QCP.is_null, null).or(new QFilter("invaliddate", QCP.large_equals, date)));
    }

    /**
     * 组织名称，组织不存在时为空串
     */
    public static String getOrgNameById(String orgId) {
        DynamicObject org = QueryServiceHelper.queryOne("bos_org", "name", new QFilter[]{new QFilter("id", QCP.equals, orgId)});
        return org == null ? "" : org.getString("name");
    }

    /**
     * 组织在税种taxKey的已审核汇总纳税主体中的申报方式（如 "3" 被汇总申报），整个所属期内有效；无则返回null
     */
    public static String getOrgGroupDeclaration(Long orgId, String taxKey, Date startDate, Date endDate) {
        // Unlike getQFilter, the group must start by the period start and stay valid at least
        // until the period end, so it covers the whole period.
        QFilter[] filters = new QFilter[]{
                new QFilter("orgrow.orgid", QCP.equals, orgId),
                new QFilter("taxtype", QCP.equals, taxKey),
                new QFilter("status", QCP.equals, "2"),
                new QFilter("billstatus", QCP.equals, "C"),
                new QFilter("effectdate", QCP.less_equals, startDate),
                new QFilter("invaliddate", QCP.is_null, null).or(new QFilter("invaliddate", QCP.large_equals, endDate))
        };
        DynamicObject row = QueryServiceHelper.queryOne(ORG_GROUP, "orgrow.declaration as declaration", filters);
        return row == null ? null : row.getString("declaration");
    }
}
