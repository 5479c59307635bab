// Stand-in of the host platform: read-only queries on the in-memory store (see kd.bos.orm.MemoryStore).
// Result rows are keyed by the selected names, dotted names and "as" aliases; basedata values are ids.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return MemoryStore.query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return MemoryStore.query(entityName, selectFields, filters, orderBy, -1);
    }

    /** The first row, or null. */
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = MemoryStore.query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, Object pk) {
        return MemoryStore.loadByPk(entityName, pk) != null;
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return MemoryStore.exists(entityName, filters);
    }

    /** The pks of the matching bills; top -1 for all. */
    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBy, int top) {
        return MemoryStore.queryPrimaryKeys(entityName, filters, orderBy, top);
    }
}
