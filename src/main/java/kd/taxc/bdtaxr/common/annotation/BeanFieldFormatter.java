package kd.taxc.bdtaxr.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a field of an export row DTO: Pattern the row value is formatted with (a date pattern or a DecimalFormat pattern).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BeanFieldFormatter {
    /**
     * Examples: "yyyy-MM-dd" for a date, "#,##0.00" for a DecimalFormat number.
     */
    String value() default "";
}
