/*
 * Deletes the automatic risk-check records that belong to a set of declaration ids in one call.
 */
package kd.taxc.bdtaxr.common.declare.service;

import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.taxc.bdtaxr.common.constant.DeclareConstant;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;

/**
 * 申报表服务。
 */
public class DeclareService {

    /**
     * 删除申报表的自动申报风险检测记录（bdtaxr_declare_risk，按 sbbid）。
     */
    public void deleteRiskItem(Set<Object> sbbids) {
        // An empty or null set returns early, so no delete runs with an empty in filter.
        if (EmptyCheckUtils.isEmpty(sbbids)) {
            return;
        }
        DeleteServiceHelper.delete(DeclareConstant.ENTITY_RISK_BILL,
                new QFilter[]{new QFilter(DeclareConstant.FIELD_SBBID, "in", sbbids)});
    }
}
