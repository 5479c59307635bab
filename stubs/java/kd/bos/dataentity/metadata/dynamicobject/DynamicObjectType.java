// Stand-in of the host platform: the type of a DynamicObject, its ordered properties.
// An "open" type (stand-in only: an entity with no definition file) gains a property the first
// time a value is set under a new name.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType extends NamedMetadata implements IDataEntityType {
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private final Map<String, DynamicProperty> byName = new HashMap<>();
    private ISimpleProperty primaryKey;
    private boolean open;

    public DynamicObjectType(String name) {
        setName(name);
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** The property of that name, or null. */
    public DynamicProperty getProperty(String name) {
        return byName.get(name);
    }

    @Override
    public ISimpleProperty getPrimaryKey() {
        return primaryKey;
    }

    public void registerProperty(DynamicProperty property) {
        property.setParent(this);
        DynamicProperty old = byName.put(property.getName(), property);
        if (old != null) {
            properties.remove(old);
        }
        properties.add(property);
        if (property instanceof ISimpleProperty && ((ISimpleProperty) property).isPrimaryKey()) {
            primaryKey = (ISimpleProperty) property;
        }
    }

    public DynamicSimpleProperty registerSimpleProperty(String name, Class<?> type) {
        DynamicSimpleProperty p = new DynamicSimpleProperty(name, type);
        registerProperty(p);
        return p;
    }

    /** Stand-in: true when properties are added as values are set. */
    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /** Stand-in: the property of that name; on an open type it is created to fit the value. */
    public synchronized DynamicProperty ensureProperty(String name, Object value) {
        DynamicProperty p = byName.get(name);
        if (p == null && open) {
            if (value instanceof Collection) {
                DynamicObjectType itemType = value instanceof DynamicObjectCollection
                        && ((DynamicObjectCollection) value).getDynamicObjectType() != null
                        ? ((DynamicObjectCollection) value).getDynamicObjectType() : newOpenItemType(name);
                p = new DynamicCollectionProperty(name, itemType);
            } else {
                p = new DynamicSimpleProperty(name, value == null ? Object.class : value.getClass());
            }
            p.setAlias(name);
            registerProperty(p);
        }
        return p;
    }

    /** Stand-in: an open row type for a collection of that name under this type. */
    public DynamicObjectType newOpenItemType(String name) {
        DynamicObjectType t = new DynamicObjectType(name);
        t.setOpen(true);
        t.setParent(this);
        DynamicSimpleProperty pk = new DynamicSimpleProperty("id", Long.class) {
            @Override
            protected Object initialValue(DynamicObject obj) {
                return 0L;
            }
        };
        pk.setPrimaryKey(true);
        pk.setAlias("id");
        t.registerProperty(pk);
        return t;
    }
}
