/* Stand-in of the host platform (kd.bos): plain, in-memory replacement of the platform class, with only the members the project calls. */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Function permissions, read from the store entity {@code perm_userpermission}: one grant per row, fields
 * {@code userid} (Long), {@code orgid} (Long; 0 = every org), {@code appid}, {@code entitynum}, {@code permitem}
 * (texts; empty or null = any). A user holds a permission item of an entity in an org when a row matches all five.
 */
public class PermissionServiceHelper {

    static final String PERMISSION_ENTITY = "perm_userpermission";

    /** The orgs in which the user holds the permission item of the entity in the app. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject grant : grants(userId, appId, entityNum, permItemId)) {
            long orgId = grant.getLong("orgid");
            if (orgId == 0L) {
                return new HasPermOrgResult(true, new ArrayList<>());
            }
            if (!orgs.contains(orgId)) {
                orgs.add(orgId);
            }
        }
        return new HasPermOrgResult(false, orgs);
    }

    /** 1 when the user holds the permission item of the entity in the app for the org, else 0. */
    public static int checkFunctionPermission(long userId, long orgId, String appId, String entityNum, String permItemId) {
        for (DynamicObject grant : grants(userId, appId, entityNum, permItemId)) {
            long grantOrg = grant.getLong("orgid");
            if (grantOrg == 0L || grantOrg == orgId) {
                return 1;
            }
        }
        return 0;
    }

    private static List<DynamicObject> grants(long userId, String appId, String entityNum, String permItemId) {
        List<DynamicObject> grants = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(PERMISSION_ENTITY, "orgid,appid,entitynum,permitem",
                new QFilter[]{new QFilter("userid", "=", userId)})) {
            if (matches(row.getString("appid"), appId) && matches(row.getString("entitynum"), entityNum)
                    && matches(row.getString("permitem"), permItemId)) {
                grants.add(row);
            }
        }
        return grants;
    }

    private static boolean matches(String granted, String asked) {
        return granted == null || granted.isEmpty() || granted.equals(asked);
    }
}
