/*
 * Acts as the database's CursorFactory, so every query gets a plain SQLiteCursor. When the flag
 * passed at construction is set, the query's text is logged first.
 */
package br.com.brarerio;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import br.com.brarerio.utils.Logs;

/**
 * Makes the cursor of each query, and logs the query's SQL when the debug flag is on.
 */
public class SarueCursorFactory implements SQLiteDatabase.CursorFactory {

    /**
     * Fixed at construction, so one factory logs either every query or none.
     */
    private final boolean debugEnabled;

    public SarueCursorFactory(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    @Override
    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
        if (debugEnabled) {
            // This goes through Logs.d under the Sarue tag. SarueStartTest looks for the SELECT
            // text in these lines.
            Logs.d(query.toString());
        }
        return new SQLiteCursor(masterQuery, editTable, query);
    }
}
