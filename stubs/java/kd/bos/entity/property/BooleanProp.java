// Stand-in of the host platform: a check-box field.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
    public BooleanProp() {
        setPropertyType(Boolean.class);
    }

    @Override
    protected Object convert(Object value) {
        return PropValues.toBoolean(value);
    }

    @Override
    protected Object emptyValue() {
        return Boolean.FALSE;
    }
}
