/* Stand-in of the host platform (kd.bos): plain, in-memory replacement of the platform class, with only the members the project calls. */
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Users, read from the store entity {@code bos_user} (fields id, number, name, phone, email).
 */
public class UserServiceHelper {

    static final String USER_ENTITY = "bos_user";
    private static final String[] USER_FIELDS = {"id", "number", "name", "phone", "email"};

    /** The user's fields keyed by name; an empty map when there is no such user. */
    public static Map<String, Object> getUserInfoByID(Long userId) {
        Map<String, Object> info = new HashMap<>(8);
        if (userId == null) {
            return info;
        }
        DynamicObject user = QueryServiceHelper.queryOne(USER_ENTITY, String.join(",", USER_FIELDS),
                new QFilter[]{new QFilter("id", "=", userId)});
        if (user != null) {
            for (String field : USER_FIELDS) {
                info.put(field, user.get(field));
            }
        }
        return info;
    }
}
