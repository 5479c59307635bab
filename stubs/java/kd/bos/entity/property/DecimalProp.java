// Stand-in of the host platform: a decimal field.
package kd.bos.entity.property;

import java.math.BigDecimal;

public class DecimalProp extends FieldProp {
    private int precision = 23;
    private int scale = 10;
    private BigDecimal min;
    private BigDecimal max;

    public DecimalProp() {
        setPropertyType(BigDecimal.class);
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public BigDecimal getMin() {
        return min;
    }

    public void setMin(BigDecimal min) {
        this.min = min;
    }

    public BigDecimal getMax() {
        return max;
    }

    public void setMax(BigDecimal max) {
        this.max = max;
    }

    @Override
    protected Object convert(Object value) {
        return PropValues.toDecimal(value);
    }

    @Override
    protected Object emptyValue() {
        return BigDecimal.ZERO;
    }
}
