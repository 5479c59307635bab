package kd.taxc.bdtaxr.common.util.param;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * App parameters set per org (the host keeps them in bos_app_parameter: appid, orgid, paramkey,
 * paramvalue).
 */
public class SystemParamUtil {

    private static final String APP_PARAMETER = "bos_app_parameter";

    /**
     * Whether the app's zero-declaration parameter (key) is on for the org: true only when the
     * org's value is "true" or "1"; unset is off.
     */
    public static boolean getZeroDeclareParameter(String appId, String key, Long orgId) {
        // All three filters must match, so a key set only for another org or app reads as off.
        DynamicObject param = QueryServiceHelper.queryOne(APP_PARAMETER, "paramvalue", new QFilter[]{
                new QFilter("appid", "=", appId), new QFilter("orgid", "=", orgId), new QFilter("paramkey", "=", key)});
        if (param == null) {
            return false;
        }
        String value = param.getString("paramvalue");
        // "TRUE" matches in any case, but "1" must match exactly; "0", "false", a null value or
        // any other text is off.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
