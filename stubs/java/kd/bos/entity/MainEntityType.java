// Stand-in of the host platform: the type of a main entity, with its entries.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MainEntityType extends EntityType {
    private final Map<String, EntityType> allEntities = new LinkedHashMap<>();

    public MainEntityType(String name) {
        super(name);
        allEntities.put(name, this);
    }

    /** The main entity under its own name, then every entry and sub-entry by key; a copy. */
    public Map<String, EntityType> getAllEntities() {
        return new LinkedHashMap<>(allEntities);
    }

    /** Stand-in: registers an entry or sub-entry type. */
    public void addEntity(EntityType entity) {
        allEntities.put(entity.getName(), entity);
    }

    /** The fields of the entity and of all its entries, by field name; a new map the caller may change. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> all = new LinkedHashMap<>();
        for (EntityType e : allEntities.values()) {
            for (Map.Entry<String, IDataEntityProperty> f : e.getFields().entrySet()) {
                all.putIfAbsent(f.getKey(), f.getValue());
            }
        }
        return all;
    }
}
