/*
 * Looks up which tax organizations an accounting organization maps to on a given day. One query
 * reads the relation rows for the accounting org whose start and end dates cover the date, with an
 * empty date counting as unbounded. The tax org ids are returned without duplicates.
 */
package kd.taxc.bdtaxr.common.tctb.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 核算组织与税务组织的取数关系（tctb_org_takerelation：accountorg、taxorg、startdate、enddate，日期为空表示不限）
 */
public class TaxOrgTakeRelationServiceHelper {

    private static final String TAKE_RELATION = "tctb_org_takerelation";

    /**
     * 核算组织在date当天对应的税务组织
     */
    public static List<Long> getTaxOrgByAccountingOrg(Long accountOrg, Date date) {
        // Both bounds are inclusive, so a row whose start and end both equal the date matches. A
        // row with no start date matches any date up to its end.
        QFilter[] filters = new QFilter[]{
                new QFilter("accountorg", QCP.equals, accountOrg),
                new QFilter("startdate", QCP.is_null, null).or(new QFilter("startdate", QCP.less_equals, date)),
                new QFilter("enddate", QCP.is_null, null).or(new QFilter("enddate", QCP.large_equals, date))
        };
        List<Long> taxOrgs = new ArrayList<>();
        // Rows come back ordered by startdate, so the result list keeps that order.
        for (DynamicObject row : QueryServiceHelper.query(TAKE_RELATION, "taxorg", filters, "startdate")) {
            Long taxOrg = row.getLong("taxorg");
            // A tax org reached through several relation rows is kept once, at its first position.
            if (!taxOrgs.contains(taxOrg)) {
                taxOrgs.add(taxOrg);
            }
        }
        return taxOrgs;
    }
}
