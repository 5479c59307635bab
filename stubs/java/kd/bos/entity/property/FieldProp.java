// Stand-in of the host platform: a field of an entity (a simple property with field options).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class FieldProp extends DynamicSimpleProperty {
    private boolean mustInput;
    private Object defaultValue;

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    protected Object initialValue(DynamicObject obj) {
        return defaultValue == null ? emptyValue() : convert(defaultValue);
    }

    /** Stand-in hook: the value a field never set has (as the column's default). */
    protected Object emptyValue() {
        return null;
    }
}
