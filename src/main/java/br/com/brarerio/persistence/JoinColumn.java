/*
 * Names the foreign-key column of a related-entity field, kept for reading by reflection at run
 * time.
 */
package br.com.brarerio.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * For example, Purchase.customer, with referencedColumnName "id" and no name, is stored in
 * Customer_id, declared as REFERENCES Customer(id).
 */
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface JoinColumn {
    // An empty name gives the column <referenced table>_<referencedColumnName>.
    String name() default "";
    // The key column of the referenced table.
    String referencedColumnName();
    boolean nullable() default true;
}
