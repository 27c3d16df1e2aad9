/*
 * Marks a field or getter with column settings, kept for reading by reflection at run time.
 */
package br.com.brarerio.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    // An empty name means the field name is the column name.
    String name() default "";
    // Setting this to false gives NOT NULL in the created table, as Customer.name shows.
    boolean nullable() default true;
    boolean unique() default false;
    // 0 means no length.
    int length() default 0;
}
