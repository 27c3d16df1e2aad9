/*
 * Robolectric tests that run the record API against the application's real database. Each test
 * expects no rows at its start, since counts begin from 0. Records are saved through
 * insertOnUpdate or insertOnUpdateTeste, then checked with SarueRecord.count and the finders.
 */
package br.com.brarerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import br.com.brarerio.example.Customer;
import br.com.brarerio.example.Product;
import br.com.brarerio.example.Purchase;
import br.com.brarerio.produce.Sql;
import br.com.brarerio.utils.ConvertValues;
import br.com.brarerio.utils.StringSqlFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SarueRecordTest {

    /**
     * Saves the new customer and returns it, which lets tests use the key that is filled in by the
     * save.
     */
    private static Customer saved(String name, String email) {
        Customer customer = new Customer(name, email);
        customer.insertOnUpdateTeste(customer);
        return customer;
    }

    /**
     * A null where clause and null arguments count every Customer row.
     */
    private static long customers() {
        return SarueRecord.count(Customer.class, null, null);
    }

    @Test
    public void savingANewRecordReadsItsIdBackAndSavingAgainUpdates() {
        Customer ana = saved("Ana", "ana@mail");
        assertNotNull(ana.id);
        // created is never assigned in this test. It is expected to come back from the row, whose
        // column defaults to CURRENT_TIMESTAMP.
        assertNotNull(ana.created);

        ana.name = "Ana Maria";
        // id is now set, so this second save must update the same row, and the count stays 1.
        ana.insertOnUpdateTeste(ana);

        assertEquals(1, customers());
        assertEquals("Ana Maria", new Customer().findById(ana.id).name);
    }

    @Test
    public void savesListsAndRecordsInOneTransaction() {
        new Customer().insertOnUpdateTeste(Arrays.asList(new Customer("Ana", null), new Customer("Bia", null)));
        new Customer().insertOnUpdate(Arrays.<Object>asList(new Customer("Cai", null), new Customer("Duda", null)));
        Customer batch = new Customer();
        // The two saves between beginTransaction and salva are expected to be written together.
        // The total of 6 is 2 from each of the three ways of saving.
        batch.beginTransaction();
        batch.insertOnUpdateTeste(new Customer("Edu", null));
        batch.insertOnUpdateTeste(new Customer("Fabi", null));
        batch.salva();

        assertEquals(6, customers());
    }

    @Test
    public void savingARecordSavesItsNewRelatedRecordFirst() throws Exception {
        Purchase purchase = new Purchase();
        purchase.item = "book";
        purchase.customer = new Customer("Bia", null);
        // Only the purchase is saved. Its unsaved customer must be inserted first, so that its id
        // can fill Customer_id.
        purchase.insertOnUpdate(purchase);

        assertNotNull(purchase.customer.id);
        assertEquals(purchase.customer.id, StringSqlFormat.getJoinColumnValue(purchase, Purchase.class.getField("customer")));
        // count takes the raw column name, Customer_id, built from the table name and
        // referencedColumnName.
        assertEquals(1, SarueRecord.count(Purchase.class, "Customer_id = ?", new String[]{purchase.customer.id.toString()}));
        List<Purchase> purchases = new Purchase().listAll();
        assertEquals(1, purchases.size());
        assertEquals("book", purchases.get(0).item);
        // listAll must fill in the related Customer itself, not only its key.
        assertEquals("Bia", purchases.get(0).customer.name);
        assertEquals(purchase.customer.id, purchases.get(0).customer.id);
    }

    @Test
    public void loadsAllByIdAndByQuery() {
        Customer ana = saved("Ana", "ana@mail");
        saved("Bia", "bia@mail");

        assertEquals(2, new Customer().listAll().size());
        assertEquals("Ana", new Customer().findById(ana.id).name);
        // The where text names the column by its select alias, customerEmail, in the same form as
        // the "Customer.id AS customerId" that SarueStartTest finds.
        Customer bia = new Customer().query(Sql.crud(Customer.class, "customerEmail = ?"), new String[]{"bia@mail"});
        assertEquals("Bia", bia.name);

        // A row read with all declared fields, the constant and @Ignore flag first among them.
        Customer read = new Customer();
        try (Cursor row = SarueApp.getSarueContext().getDatabase().getDB().rawQuery(Sql.crud(Customer.class, null), null)) {
            // The first row is expected to be Ana, the first customer saved.
            row.moveToNext();
            // Unlike Fields.getDeclaredFields, this list keeps NAME_LENGTH and selected, which
            // have no column in the row, so DbType must cope with them.
            ConvertValues.DbType(row, Arrays.asList(Customer.class.getDeclaredFields()), read);
        }
        assertEquals("Ana", read.name);
    }

    @Test
    public void savesATextKeyAByteAndACalendarAndReadsThemBack() {
        Product other = new Product();
        other.code = "2";
        // A second row keyed "2". Updating A1 must leave it alone, so the count ends at 2.
        other.insertOnUpdate(other);
        Calendar restocked = Calendar.getInstance();
        restocked.set(2026, Calendar.MARCH, 4, 5, 6, 7);
        // Milliseconds are zeroed so that equality holds whatever precision the stored value
        // keeps.
        restocked.set(Calendar.MILLISECOND, 0);
        Product product = new Product();
        product.code = "A1";
        product.shelf = 3;
        product.restocked = restocked;
        product.insertOnUpdate(product);
        // With autoIncrement = false, the given key is kept and nothing generated replaces it.
        assertEquals("A1", product.code);

        product.shelf = 4;
        // Same code, so this save updates A1's row and moves shelf from 3 to 4.
        product.insertOnUpdate(product);

        assertEquals(2, SarueRecord.count(Product.class, null, null));
        Product read = new Product().query(Sql.crud(Product.class, "productCode = ?"), new String[]{"A1"});
        assertEquals(Byte.valueOf((byte) 4), read.shelf);
        // Dates are compared rather than Calendars, since Calendar.equals also weighs settings
        // such as the time zone.
        assertEquals(restocked.getTime(), read.restocked.getTime());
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

        // The arguments bind in array order, so only Ana with ana@mail matches and the count is 1.
        // Swapped, they would match no row.
        assertEquals(1, SarueRecord.count(Customer.class, "name = ? AND email = ?", new String[]{"Ana", "ana@mail"}));
    }

    @Test
    public void findAsIteratorGivesTheFilteredRowsInOrder() {
        saved("Ana", "ana@mail");
        saved("Cai", "cai@mail");
        saved("Bia", "bia@mail");

        // The filter uses the raw column name, while the order uses the alias customerName. Bia is
        // filtered out, and DESC puts Cai before Ana.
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
    public void aFailedSaveStoresNothing() {
        // name is NOT NULL, so this save fails without throwing, and id stays null.
        Customer nameless = new Customer(null, "nobody@mail");
        nameless.insertOnUpdate(nameless);
        assertNull(nameless.id);

        Purchase noItem = new Purchase();
        noItem.customer = new Customer("Bia", null);
        // A purchase with no item fails, and the customer it would save first must not stay behind
        // either.
        noItem.insertOnUpdate(noItem);
        Purchase namelessBuyer = new Purchase();
        namelessBuyer.item = "book";
        namelessBuyer.customer = new Customer(null, null);
        // Here the related customer fails, so the purchase must not be stored.
        namelessBuyer.insertOnUpdate(namelessBuyer);
        // One failing record in the list must undo the two good ones.
        new Customer().insertOnUpdate(Arrays.<Object>asList(new Customer("Ana", null), nameless, new Customer("Cai", null)));

        assertEquals(0, customers());
        assertEquals(0, SarueRecord.count(Purchase.class, null, null));
    }
}
