// Stand-in of the host platform: direct deletes from the in-memory store (no operation plug-ins).
package kd.bos.servicehelper.operation;

import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    /** Deletes the bills (with their entries) matching the filters; returns how many. */
    public static int delete(String entityName, QFilter[] filters) {
        return MemoryStore.delete(entityName, filters);
    }
}
