/*
 * Robolectric tests of upgrading an existing database. Each test lowers the stored version and
 * restarts the application, so the upgrade runs on the next open. The runs are then checked
 * through the UpgradeLog table and the schema.
 */
package br.com.brarerio;

import static br.com.brarerio.SarueStartTest.firstColumn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The manifest's VERSION is 11; the test assets hold sarue_upgrades/2.sql, 10.sql, 12.sql and notes.sql.
 */
@RunWith(RobolectricTestRunner.class)
public class SarueUpgradeTest {

    private final SarueApp app = (SarueApp) RuntimeEnvironment.getApplication();

    /** Stores an older version, then restarts the app, so that opening the database upgrades it. */
    private SQLiteDatabase reopenFrom(SQLiteDatabase db, int storedVersion) {
        // The stored user_version is set below the manifest's 11, so the next open sees an older
        // database.
        db.setVersion(storedVersion);
        app.onTerminate();
        app.onCreate();
        return app.getDatabase().getDB();
    }

    @Test
    public void scriptsInTheVersionRangeRunInNumberOrder() {
        // From 1 to 11, scripts 2 and 10 lie in range, 12 is above it and notes.sql has no number.
        // NumberComparator then runs 2 before 10, where text order would put 10 first.
        SQLiteDatabase db = reopenFrom(app.getDatabase().getDB(), 1);

        // rowid follows insertion order, so this list is the order the scripts ran.
        assertEquals(Arrays.asList("2", "10"), firstColumn(db, "SELECT script FROM UpgradeLog ORDER BY rowid"));
    }

    @Test
    public void withNoScriptMissingColumnsAndTablesAreAdded() {
        SQLiteDatabase db = app.getDatabase().getDB();
        db.execSQL("DROP TABLE Purchase");
        db.execSQL("DROP TABLE Customer");
        // Customer is left without its email and created columns, and Purchase is gone.
        db.execSQL("CREATE TABLE Customer (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)");

        // Going from 10 to 11, no script is in range, so only the schema comparison can restore
        // what is missing.
        db = reopenFrom(db, 10);

        List<String> customerColumns = firstColumn(db, "SELECT name FROM pragma_table_info('Customer')");
        assertTrue(customerColumns.toString(), customerColumns.containsAll(Arrays.asList("email", "created")));
        // Purchase is recreated, and since no script ran, no UpgradeLog table appears.
        assertEquals(Arrays.asList("Purchase"), firstColumn(db, "SELECT name FROM sqlite_master WHERE name IN ('Purchase', 'UpgradeLog')"));
    }
}
