// Stand-in of the host platform: a property of a DynamicObjectType. Values live in the DynamicObject;
// subclasses convert what is set and give the value of a property never set.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty extends NamedMetadata implements IDataEntityProperty {
    private Class<?> propertyType = Object.class;

    public DynamicProperty() {
    }

    public DynamicProperty(String name, Class<?> propertyType) {
        setName(name);
        if (propertyType != null) {
            this.propertyType = propertyType;
        }
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(Class<?> propertyType) {
        this.propertyType = propertyType;
    }

    /** The value of this property on the object (its initial value when never set). */
    public Object getValue(DynamicObject obj) {
        if (!obj.containsRawValue(getName())) {
            Object init = initialValue(obj);
            if (init == null) {
                return null;
            }
            obj.putRawValue(getName(), init);
        }
        return obj.getRawValue(getName());
    }

    public void setValue(DynamicObject obj, Object value) {
        obj.putRawValue(getName(), convert(value));
    }

    /** Stand-in hook: the value stored for a value set. */
    protected Object convert(Object value) {
        return value;
    }

    /** Stand-in hook: the value of a property never set. */
    protected Object initialValue(DynamicObject obj) {
        return null;
    }
}
