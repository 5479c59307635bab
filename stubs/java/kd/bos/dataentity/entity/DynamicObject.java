// Stand-in of the host platform: a data entity, values by property name of its DynamicObjectType.
// Dotted names ("org.name", "entryentity.field") navigate to a referenced object or to the first
// row of a collection when the type has no property of that exact name.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.PropValues;

public class DynamicObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private transient Object parent;
    /** Stand-in: names loaded by a partial load plus names set since; null when fully loaded. */
    private Set<String> partialNames;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObject(DynamicObjectType type, Object parent) {
        this.type = type;
        this.parent = parent;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    public Object getPkValue() {
        ISimpleProperty pk = type.getPrimaryKey();
        if (pk == null) {
            DynamicProperty id = type.getProperty("id");
            return id == null ? null : id.getValue(this);
        }
        return ((DynamicProperty) pk).getValue(this);
    }

    public Object get(String name) {
        DynamicProperty p = type.getProperty(name);
        if (p != null) {
            return p.getValue(this);
        }
        int dot = name.indexOf('.');
        if (dot > 0 && type.getProperty(name.substring(0, dot)) != null) {
            Object head = get(name.substring(0, dot));
            String rest = name.substring(dot + 1);
            if (head instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) head;
                return rows.isEmpty() ? null : rows.get(0).get(rest);
            }
            return head instanceof DynamicObject ? ((DynamicObject) head).get(rest) : null;
        }
        if (type.isOpen()) {
            return values.get(name);
        }
        throw new IllegalArgumentException(String.format("属性 %s 在实体 %s 中不存在", name, type.getName()));
    }

    public void set(String name, Object value) {
        DynamicProperty p = type.ensureProperty(name, value);
        if (p == null) {
            throw new IllegalArgumentException(String.format("属性 %s 在实体 %s 中不存在", name, type.getName()));
        }
        p.setValue(this, value);
        if (partialNames != null) {
            partialNames.add(name);
        }
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null || v instanceof String) {
            return (String) v;
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        return v.toString();
    }

    public long getLong(String name) {
        return PropValues.toLong(get(name));
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        String s = v.toString().trim();
        return s.isEmpty() ? null : new BigDecimal(s);
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public boolean getBoolean(String name) {
        return PropValues.toBoolean(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        if (type.getProperty(name) == null && type.isOpen() && name.indexOf('.') < 0) {
            type.ensureProperty(name, new DynamicObjectCollection());
        }
        return (DynamicObjectCollection) get(name);
    }

    // ---- stand-in internals used by the properties and the store ----

    public boolean containsRawValue(String name) {
        return values.containsKey(name);
    }

    public Object getRawValue(String name) {
        return values.get(name);
    }

    public void putRawValue(String name, Object value) {
        values.put(name, value);
    }

    public Map<String, Object> getRawValues() {
        return values;
    }

    public Set<String> getPartialNames() {
        return partialNames;
    }

    public void setPartialNames(Collection<String> names) {
        this.partialNames = names == null ? null : new HashSet<>(names);
    }

    /** Copies the values of this object into target (collections row by row), skipping names target cannot hold. */
    public void copyValuesTo(DynamicObject target) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            DynamicProperty tp = target.type.getProperty(e.getKey());
            if (tp == null && !target.type.isOpen()) {
                continue;
            }
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection src = (DynamicObjectCollection) v;
                DynamicObjectCollection dst = target.getDynamicObjectCollection(e.getKey());
                dst.clear();
                for (DynamicObject row : src) {
                    row.copyValuesTo(dst.addNew());
                }
            } else if (tp == null) {
                target.set(e.getKey(), v);
            } else if (tp == type.getProperty(e.getKey())) {
                target.putRawValue(e.getKey(), v);
            } else if (!(tp instanceof DynamicCollectionProperty)) {
                tp.setValue(target, v);
            }
        }
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
