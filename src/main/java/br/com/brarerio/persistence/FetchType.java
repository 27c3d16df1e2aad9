/*
 * Fetch modes for the relation annotations; EAGER is the only constant and their default.
 */
package br.com.brarerio.persistence;

public enum FetchType {
    EAGER
}
