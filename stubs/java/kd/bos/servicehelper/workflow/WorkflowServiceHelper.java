/* Stand-in of the host platform (kd.bos): plain, in-memory replacement of the platform class, with only the members the project calls. */
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.api.BizProcessStatus;

/**
 * Workflow process status, read from the store entity {@code wf_bizprocessstatus}: one row per process in
 * progress, field {@code businesskey} (the bill's id as text). A finished process has no row.
 */
public class WorkflowServiceHelper {

    static final String STATUS_ENTITY = "wf_bizprocessstatus";

    /** The processes in progress per business key; keys without one are absent. */
    public static Map<String, List<BizProcessStatus>> getBizProcessStatus(String[] businessKeys) {
        Map<String, List<BizProcessStatus>> result = new HashMap<>();
        if (businessKeys == null || businessKeys.length == 0) {
            return result;
        }
        for (DynamicObject row : QueryServiceHelper.query(STATUS_ENTITY,
                "businesskey",
                new QFilter[]{new QFilter("businesskey", "in", Arrays.asList(businessKeys))})) {
            BizProcessStatus status = new BizProcessStatus();
            status.setBusinessKey(row.getString("businesskey"));
            result.computeIfAbsent(status.getBusinessKey(), k -> new ArrayList<>()).add(status);
        }
        return result;
    }
}
