/*
 * Example entity with a required item and a many-to-one link to Customer, stored in Customer_id.
 */
package br.com.brarerio.example;

import br.com.brarerio.SarueRecord;
import br.com.brarerio.interfaces.Entity;
import br.com.brarerio.persistence.Column;
import br.com.brarerio.persistence.Id;
import br.com.brarerio.persistence.JoinColumn;
import br.com.brarerio.persistence.ManyToOne;

@Entity
public class Purchase extends SarueRecord<Purchase> {

    @Id
    public Long id;

    @Column(nullable = false)
    public String item;

    /**
     * Saving a purchase saves a new customer first, and listAll fills it back in.
     */
    @ManyToOne
    @JoinColumn(referencedColumnName = "id")
    public Customer customer;
}
