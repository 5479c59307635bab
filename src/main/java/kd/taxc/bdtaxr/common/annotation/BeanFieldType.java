package kd.taxc.bdtaxr.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a field of an export row DTO: Declared type of the row value, "date" or "decimal", used with BeanFieldFormatter when the row holds text.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BeanFieldType {
    /**
     * Recognised values are "date" and "decimal"; the empty default names no type.
     */
    String value() default "";
}
