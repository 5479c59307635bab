// Stand-in of the host platform: an integer field (a kind of decimal field).
package kd.bos.entity.property;

public class IntegerProp extends DecimalProp {
    public IntegerProp() {
        setPropertyType(Integer.class);
        setPrecision(10);
        setScale(0);
    }

    @Override
    protected Object convert(Object value) {
        return PropValues.toDecimal(value).intValue();
    }

    @Override
    protected Object emptyValue() {
        return 0;
    }
}
