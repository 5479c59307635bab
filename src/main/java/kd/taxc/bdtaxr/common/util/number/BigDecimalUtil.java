package kd.taxc.bdtaxr.common.util.number;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Numbers of any form (BigDecimal, other numbers, numeric text) as BigDecimal, and their display.
 */
public class BigDecimalUtil {

    /**
     * Null and blank text give 0; text that is not a number throws NumberFormatException.
     */
    public static BigDecimal toBigDecimal(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            // The same instance comes back with its scale kept, so 1.50 stays 1.50.
            return (BigDecimal) value;
        }
        // Other numbers go through their text form: a Double 0.1 gives 0.1, not its binary
        // expansion.
        String text = String.valueOf(value).trim();
        if (text.isEmpty()) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(text);
    }

    /**
     * The value in a DecimalFormat pattern such as "#,##0.00", rounded half up.
     */
    public static String format(Object value, String pattern) {
        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        // DecimalFormat rounds half even by default; with HALF_UP, 0.125 at "0.00" gives "0.13".
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(toBigDecimal(value));
    }
}
