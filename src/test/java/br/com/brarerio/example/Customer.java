/*
 * Example entity with a generated Long key, a required name, an optional email and a creation
 * timestamp.
 */
package br.com.brarerio.example;

import br.com.brarerio.SarueRecord;
import br.com.brarerio.interfaces.Entity;
import br.com.brarerio.interfaces.Ignore;
import br.com.brarerio.persistence.Column;
import br.com.brarerio.persistence.Id;
import br.com.brarerio.persistence.Temporal;
import br.com.brarerio.persistence.TemporalType;

import java.util.Date;

@Entity
public class Customer extends SarueRecord<Customer> {

    // No columns: a constant and a flag that only a screen uses.
    public static final int NAME_LENGTH = 60;
    @Ignore
    public boolean selected;

    @Id
    public Long id;

    @Column(nullable = false)
    public String name;

    public String email;

    /**
     * TIMESTAMP gives a DATETIME column defaulting to CURRENT_TIMESTAMP.
     */
    @Temporal(TemporalType.TIMESTAMP)
    public Date created;

    /**
     * Tests use a blank instance to reach listAll, findById and query.
     */
    public Customer() {
    }

    public Customer(String name, String email) {
        this.name = name;
        this.email = email;
    }
}
