/*
 * Application subclass whose onCreate stores the running instance statically and builds the shared
 * Database. Record classes reach the database through getSarueContext and getDatabase, and
 * onTerminate closes the handle.
 */
package br.com.brarerio;

import android.app.Application;

public class SarueApp extends Application {

    private Database database;
    /**
     * Stays null until onCreate has run, so static callers before that point get null.
     */
    private static SarueApp sarueContext;

    public void onCreate() {
        super.onCreate();
        sarueContext = this;
        database = new Database(this);
    }

    @Override
    public void onTerminate() {
        if (database != null) {
            database.getDB().close();
        }
        super.onTerminate();
    }

    public static SarueApp getSarueContext() {
        return sarueContext;
    }

    protected Database getDatabase() {
        return database;
    }
}
