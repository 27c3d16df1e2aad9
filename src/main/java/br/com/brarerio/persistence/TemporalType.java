/*
 * Names the date, time and timestamp kinds of a temporal value.
 */
package br.com.brarerio.persistence;

public enum TemporalType {
    DATE, TIME, TIMESTAMP
}
