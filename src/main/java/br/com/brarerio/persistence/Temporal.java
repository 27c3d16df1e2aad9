/*
 * Tags a date field or getter with a TemporalType for run-time reflection. Customer.created uses
 * TIMESTAMP.
 */
package br.com.brarerio.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Temporal {
    TemporalType value();
}
