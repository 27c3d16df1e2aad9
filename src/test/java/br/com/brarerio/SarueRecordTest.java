package br.com.brarerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import br.com.brarerio.example.Customer;
import br.com.brarerio.example.Purchase;
import br.com.brarerio.produce.Sql;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SarueRecordTest {

    private static Customer saved(String name, String email) {
        Customer customer = new Customer(name, email);
        customer.insertOnUpdateTeste(customer);
        return customer;
    }

    private static long customers() {
        return SarueRecord.count(Customer.class, null, null);
    }

    @Test
    public void savingANewRecordReadsItsIdBackAndSavingAgainUpdates() {
        Customer ana = saved("Ana", "ana@mail");
        assertNotNull(ana.id);
        assertNotNull(ana.created);

        ana.name = "Ana Maria";
        ana.insertOnUpdateTeste(ana);

        assertEquals(1, customers());
        assertEquals("Ana Maria", new Customer().findById(ana.id).name);
    }

    @Test
    public void savesListsAndRecordsInOneTransaction() {
        new Customer().insertOnUpdateTeste(Arrays.asList(new Customer("Ana", null), new Customer("Bia", null)));
        new Customer().insertOnUpdate(Arrays.<Object>asList(new Customer("Cai", null), new Customer("Duda", null)));
        Customer batch = new Customer();
        batch.beginTransaction();
        batch.insertOnUpdateTeste(new Customer("Edu", null));
        batch.insertOnUpdateTeste(new Customer("Fabi", null));
        batch.salva();

        assertEquals(6, customers());
    }

    @Test
    public void savingARecordSavesItsNewRelatedRecordFirst() {
        Purchase purchase = new Purchase();
        purchase.item = "book";
        purchase.customer = new Customer("Bia", null);
        purchase.insertOnUpdate(purchase);

        assertNotNull(purchase.customer.id);
        assertEquals(1, SarueRecord.count(Purchase.class, "Customer_id = ?", new String[]{purchase.customer.id.toString()}));
        List<Purchase> purchases = new Purchase().listAll();
        assertEquals(1, purchases.size());
        assertEquals("book", purchases.get(0).item);
        assertEquals("Bia", purchases.get(0).customer.name);
        assertEquals(purchase.customer.id, purchases.get(0).customer.id);
    }

    @Test
    public void loadsAllByIdAndByQuery() {
        Customer ana = saved("Ana", "ana@mail");
        saved("Bia", "bia@mail");

        assertEquals(2, new Customer().listAll().size());
        assertEquals("Ana", new Customer().findById(ana.id).name);
        Customer bia = new Customer().query(Sql.crud(Customer.class, "customerEmail = ?"), new String[]{"bia@mail"});
        assertEquals("Bia", bia.name);
    }

    @Test
    public void deleteRemovesThatRowAlone() {
        Customer ana = saved("Ana", null);
        saved("Bia", null);

        ana.delete(ana);

        List<Customer> left = new Customer().listAll();
        assertEquals(1, left.size());
        assertEquals("Bia", left.get(0).name);
    }

    @Test
    public void countBindsEachArgumentToItsPlace() {
        saved("Ana", "ana@mail");
        saved("Ana", "other@mail");
        saved("Bia", "ana@mail");

        assertEquals(1, SarueRecord.count(Customer.class, "name = ? AND email = ?", new String[]{"Ana", "ana@mail"}));
    }

    @Test
    public void findAsIteratorGivesTheFilteredRowsInOrder() {
        saved("Ana", "ana@mail");
        saved("Cai", "cai@mail");
        saved("Bia", "bia@mail");

        Iterator<Customer> found = SarueRecord.findAsIterator(Customer.class, "name <> ?", new String[]{"Bia"}, null, "customerName DESC", null);
        List<String> emails = new ArrayList<>();
        while (found.hasNext()) {
            Customer customer = found.next();
            assertNotNull(customer.id);
            emails.add(customer.email);
        }
        assertEquals(Arrays.asList("cai@mail", "ana@mail"), emails);
        assertFalse(found.hasNext());
    }

    @Test
    public void aNullNotNullColumnStoresNoRow() {
        Customer nameless = new Customer(null, "nobody@mail");
        nameless.insertOnUpdate(nameless);

        assertNull(nameless.id);
        assertEquals(0, customers());
    }
}
