/*
 * Opens one writable SQLite database through SarueDb on the first getDB call and returns that same
 * handle on later calls; getDB is synchronized so concurrent first callers share one handle.
 */
package br.com.brarerio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class Database {
    private  SarueDb sarueDb;
    private SQLiteDatabase sqLiteDatabase;
    public Database(Context context){
        sarueDb = new  SarueDb(context);
    }

    public synchronized SQLiteDatabase getDB(){
    if(sqLiteDatabase==null){
        sqLiteDatabase = sarueDb.getWritableDatabase();
    }
    return sqLiteDatabase;
    }
}
