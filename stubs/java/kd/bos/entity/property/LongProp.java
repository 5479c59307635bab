// Stand-in of the host platform: a long field; also the primary key and the "<basedata>_id" reference id property.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;

public class LongProp extends FieldProp {
    /** Stand-in: the basedata field whose id this property reads and writes, or null. */
    private BasedataProp refOf;

    public LongProp() {
        setPropertyType(Long.class);
    }

    public LongProp(String name, BasedataProp refOf) {
        this();
        setName(name);
        setAlias("");
        this.refOf = refOf;
    }

    @Override
    public Object getValue(DynamicObject obj) {
        if (refOf == null) {
            return super.getValue(obj);
        }
        Object v = obj.getRawValue(refOf.getName());
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        return v == null ? 0L : v;
    }

    @Override
    public void setValue(DynamicObject obj, Object value) {
        if (refOf == null) {
            super.setValue(obj, value);
        } else if (!String.valueOf(refOf.toId(value)).equals(String.valueOf(getValue(obj)))) {
            refOf.setValue(obj, value);
        }
    }

    @Override
    protected Object convert(Object value) {
        return PropValues.toLong(value);
    }

    @Override
    protected Object emptyValue() {
        return 0L;
    }
}
