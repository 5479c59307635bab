// Stand-in of the host platform: loading whole bills from the in-memory store (see kd.bos.orm.MemoryStore).
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    /** A new bill of the entity with its fields' initial values (id 0 until saved). */
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    /** The bill of that pk; throws when there is none. */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject obj = MemoryStore.loadByPk(entityName, pk);
        if (obj == null) {
            throw new KDBizException(String.format("数据不存在：实体 %s 中没有主键为 %s 的数据，可能已被删除。", entityName, pk));
        }
        return obj;
    }

    /** The first matching bill (partially loaded with the selected fields), or null. */
    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] objs = MemoryStore.load(entityName, selectProperties, filters, null, 1);
        return objs.length == 0 ? null : objs[0];
    }

    /** The bills of these pks, in that order; missing pks are left out. */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return MemoryStore.loadByPks(type.getName(), pks);
    }

    /** The matching bills, partially loaded with the selected fields (a save writes back only those). */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return MemoryStore.load(entityName, selectProperties, filters, null, -1);
    }
}
