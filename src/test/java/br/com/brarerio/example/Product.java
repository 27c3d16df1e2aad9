/*
 * Example entity keyed by a caller-chosen text code, with Byte and Calendar columns.
 */
package br.com.brarerio.example;

import br.com.brarerio.SarueRecord;
import br.com.brarerio.interfaces.Entity;
import br.com.brarerio.persistence.Id;

import java.util.Calendar;

@Entity
public class Product extends SarueRecord<Product> {

    /**
     * The code must be set before saving; it is never generated.
     */
    @Id(autoIncrement = false)
    public String code;

    public Byte shelf;

    public Calendar restocked;
}
