// Stand-in of the host platform: a property of a DynamicObjectType. Values live in the DynamicObject;
// subclasses convert what is set and give the value of a property never set.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty {
    private String name;
    private String alias;
    private LocaleString displayName;
    private IDataEntityType parent;
    private Class<?> propertyType = Object.class;

    public DynamicProperty() {
    }

    public DynamicProperty(String name, Class<?> propertyType) {
        this.name = name;
        this.alias = "";
        if (propertyType != null) {
            this.propertyType = propertyType;
        }
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(Class<?> propertyType) {
        this.propertyType = propertyType;
    }

    /** The value of this property on the object (its initial value when never set). */
    public Object getValue(DynamicObject obj) {
        if (!obj.containsRawValue(name)) {
            Object init = initialValue(obj);
            if (init == null) {
                return null;
            }
            obj.putRawValue(name, init);
        }
        return obj.getRawValue(name);
    }

    public void setValue(DynamicObject obj, Object value) {
        obj.putRawValue(name, convert(value));
    }

    /** Stand-in hook: the value stored for a value set. */
    protected Object convert(Object value) {
        return value;
    }

    /** Stand-in hook: the value of a property never set. */
    protected Object initialValue(DynamicObject obj) {
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
