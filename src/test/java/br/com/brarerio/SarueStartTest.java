/*
 * Robolectric tests of what starting the application sets up. Tables are expected only for @Entity
 * classes that have an @Id, and the query log is expected in the Sarue log tag.
 */
package br.com.brarerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.brarerio.example.Customer;
import br.com.brarerio.utils.Logs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SarueStartTest {

    /**
     * Reads column 0 of every row as text. It is package-private so that SarueUpgradeTest can
     * reuse it.
     */
    static List<String> firstColumn(SQLiteDatabase db, String sql) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    @Test
    public void firstUseCreatesATableForEachEntityWithAKey() {
        // The database already exists from application start; this test only reads it.
        SarueApp app = (SarueApp) RuntimeEnvironment.getApplication();
        SQLiteDatabase db = app.getDatabase().getDB();
        // Android's and SQLite's own bookkeeping tables are excluded, so only entity tables
        // remain. Draft, which has no @Id, must be absent.
        String tables = "FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')";

        // Sorted by name, so the sql list below is in the order Customer, Product, Purchase.
        assertEquals(Arrays.asList("Customer", "Product", "Purchase"), firstColumn(db, "SELECT name " + tables + " ORDER BY name"));
        List<String> sql = firstColumn(db, "SELECT sql " + tables + " ORDER BY name");
        // Each assertion's message is the whole CREATE statement, which is shown when the check
        // fails.
        assertTrue(sql.get(0), sql.get(0).contains("id INTEGER PRIMARY KEY AUTOINCREMENT"));
        assertTrue(sql.get(0), sql.get(0).contains("name TEXT NOT NULL"));
        assertTrue(sql.get(0), sql.get(0).contains("created DATETIME DEFAULT(CURRENT_TIMESTAMP)"));
        // Product's key, with autoIncrement = false, is a TEXT key without AUTOINCREMENT.
        assertTrue(sql.get(1), sql.get(1).contains("code TEXT PRIMARY KEY"));
        // The default join column name is the Customer table plus referencedColumnName.
        assertTrue(sql.get(2), sql.get(2).contains("Customer_id INTEGER REFERENCES Customer(id)"));
    }

    @Test
    public void queryLogShowsTheSqlOfEachQuery() {
        // Running any query should produce a log line through the cursor factory's debug logging.
        new Customer().listAll();

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logs.TAG)) {
            // Any one matching line is enough to pass.
            logged |= item.msg.contains("SELECT Customer.id AS customerId");
        }
        assertTrue(logged);
    }
}
