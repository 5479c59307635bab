// Stand-in of the host platform: id generation (increasing, shared by all entities).
package kd.bos.servicehelper;

import kd.bos.orm.MemoryStore;

public class DBServiceHelper {
    public static long[] genLongIds(String tableName, int count) {
        return MemoryStore.genLongIds(count);
    }
}
