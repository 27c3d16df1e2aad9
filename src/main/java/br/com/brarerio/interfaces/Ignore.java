/*
 * Runtime-visible marker; Sql leaves fields carrying it out of its columns and joins.
 */
package br.com.brarerio.interfaces;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Ignore {

}
