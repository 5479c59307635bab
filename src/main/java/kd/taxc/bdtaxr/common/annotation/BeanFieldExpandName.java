package kd.taxc.bdtaxr.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a field of an export row DTO: Suffix appended to the field name to form the row property read into this field.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BeanFieldExpandName {
    /**
     * Example: value "_name" on a field org reads the row property org_name.
     */
    String value() default "";
}
