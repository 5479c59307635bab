// Stand-in of the host platform: the type of an entity or of an entry, with its fields.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {
    private final Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();

    public EntityType(String name) {
        super(name);
    }

    /** The fields of this entity (not of its entries), by name; a copy the caller may change. */
    public Map<String, IDataEntityProperty> getFields() {
        return new LinkedHashMap<>(fields);
    }

    /** Stand-in: registers a property that is a field of this entity. */
    public void addField(IDataEntityProperty field) {
        fields.put(field.getName(), field);
    }
}
