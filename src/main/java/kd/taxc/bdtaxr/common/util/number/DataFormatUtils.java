package kd.taxc.bdtaxr.common.util.number;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

/**
 * Formats a cell value for the field it goes into.
 */
public class DataFormatUtils {

    /**
     * A numeric value for a Decimal (or Amount, Price, Qty) field is rounded half up to the field's
     * scale, for an Integer field to a whole number, and written without exponent ("12.50" for
     * "12.5" at scale 2). Any other field type, a missing field, a blank or non-numeric value is
     * returned unchanged.
     */
    public static String dataFormatByFieldType(String value, EntityField field) {
        if (field == null || value == null || value.trim().isEmpty() || field.getFieldType() == null) {
            return value;
        }
        int scale;
        switch (field.getFieldType()) {
            case "Decimal":
            case "Amount":
            case "Price":
            case "Qty":
                // An unset field scale is 0, which rounds to a whole number.
                scale = field.getScale();
                break;
            case "Integer":
                scale = 0;
                break;
            default:
                return value;
        }
        BigDecimal number;
        try {
            number = new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return value;
        }
        // toPlainString keeps exponents out: "1E3" for an Integer field gives "1000", and "2.345"
        // at scale 2 gives "2.35".
        return number.setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
