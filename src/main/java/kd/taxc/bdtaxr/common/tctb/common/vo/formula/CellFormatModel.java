package kd.taxc.bdtaxr.common.tctb.common.vo.formula;

import java.io.Serializable;

/**
 * Type and size of the field behind one cell, sent to the formula service so that computed values
 * are formatted for the field they go into.
 */
public class CellFormatModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Sent so the formula service can format computed values for the target field.
     */
    private String fieldType;

    /**
     * The int fields stay 0 when not set, because int has no unset state.
     */
    private int maxLength;

    private int precision;

    /**
     * As for decimals: scale digits after the point within precision digits. Precision 5 with
     * scale 2 holds up to 999.99.
     */
    private int scale;

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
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
}
