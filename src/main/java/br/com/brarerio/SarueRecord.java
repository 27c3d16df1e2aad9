/*
 * Generic active-record base: a subclass fixes T through its generic superclass, and its instances
 * save, delete and load T objects through the shared database that SarueApp provides. Saves go
 * through insertObject, which tries an UPDATE by primary key, falls back to an INSERT, and then
 * reads the row back into the same object. The single-object save first stores related JoinColumn
 * objects, recursively. Reads build a SELECT with Sql.crud and fill T instances from the cursor
 * through ConvertValues. The static count and findAsIterator work from a class without an
 * instance, and beginTransaction with salva lets callers group several saves into one commit.
 */
package br.com.brarerio;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import br.com.brarerio.interfaces.Ignore;
import br.com.brarerio.persistence.Id;
import br.com.brarerio.persistence.JoinColumn;
import br.com.brarerio.produce.Sql;
import br.com.brarerio.utils.ConvertValues;
import br.com.brarerio.utils.Fields;
import br.com.brarerio.utils.Logs;
import br.com.brarerio.utils.SQLiteStatementValues;
import br.com.brarerio.utils.StringSqlFormat;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class SarueRecord<T> {


    @Ignore
    private Class<T> obClass;
    /**
     * Assigned when the record object is constructed, so SarueApp.onCreate must already have run;
     * before that, getSarueContext returns null.
     */
    @Ignore
    SQLiteDatabase db = SarueApp.getSarueContext().getDatabase().getDB();
    @Ignore
    SQLiteStatement stmt;

    public SarueRecord() {
        // T is read from the direct generic superclass, so the subclass must be declared like
        // "class User extends SarueRecord<User>". A plain new SarueRecord<User>() has Object as
        // its superclass, and the cast throws.
        this.obClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public void delete(Object record) {
        db.beginTransaction();
        try {
            // The map's PRIMARYKEY entry serves as the key column and its VALUE entry as the bound
            // value, so only the matching row is removed. Any error is logged, and the transaction
            // then ends without a commit.
            HashMap<String, String> primaryKeyfields = StringSqlFormat.getPrimaryKey(record, Fields.getDeclaredFields(record.getClass()));
            String table = StringSqlFormat.TableName(record.getClass());
            int delete = db.delete(table, primaryKeyfields.get("PRIMARYKEY") + "=?", new String[]{primaryKeyfields.get("VALUE")});
            Logs.i(getClass().getSimpleName() + " Delete number rows affected: " + delete);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logs.e(e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The related records are saved first, in the same transaction; a failure is logged and rolls
     * back the whole save.
     */
    public void insertOnUpdate(Object record) {
        db.beginTransaction();
        try {
            try {
                List<Field> columns = Fields.getDeclaredFields(record.getClass());
                // Related objects are saved first, so their rows exist and any generated keys have
                // been written back into them before the owner's values are converted.
                insertJoinedObjects(columns, db, record);
                insertObject(columns, record);
                db.setTransactionSuccessful();

            } catch (Exception e) {
                Logs.e(e.getMessage());
            }
        } catch (Exception e) {
            Logs.e(e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * All items are saved in one transaction; a failure on any item rolls back the whole batch.
     */
    public void insertOnUpdate(List<Object> listObjects) {
        db.beginTransaction();
        try {
            try {
                for (Object record : listObjects) {

                        // Unlike the single-object overload, related JoinColumn objects are not
                        // saved here. Columns are looked up per item, so the list may mix classes.
                        List<Field> columns = Fields.getDeclaredFields(record.getClass());
                        insertObject(columns, record);

                }
                db.setTransactionSuccessful();

            } catch (Exception e) {
                Logs.e(e.getMessage());
            }
        } catch (Exception e) {
            Logs.e(e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * For each non-null JoinColumn value, the method recurses into that object's own join fields
     * and then saves it with insertObject. Any failure is rethrown as IllegalArgumentException, so
     * the caller never marks its transaction successful.
     */
    private void insertJoinedObjects(List<Field> columns, SQLiteDatabase db, Object record) {

        try {
            for (Field column : columns) {

                if (column.isAnnotationPresent(JoinColumn.class)) {
                    column.setAccessible(true);
                    Object object = column.get(record);
                    if (object != null) {
                        List<Field> fields = Fields.getDeclaredFields(column.getType());
                        for (Field f : fields) {
                            if (f.isAnnotationPresent(JoinColumn.class)) {
                                f.setAccessible(true);
                                insertJoinedObjects(fields, db, object);

                            }
                        }
                        insertObject(fields, object);
                    }

                }

            }

        } catch (Exception e) {
            Logs.e(e.getMessage());
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Tries UPDATE by primary key and INSERTs only when no row matched; a null key is tried as 0.
     * Afterwards the row is read back into the same object, by its key or, when SQLite assigned one,
     * by the new rowid, so generated ids appear in it.
     */
    private void insertObject(List<Field> columns, Object record) {
        try {
            Logs.d("Fetching properties");
            // These are stored on the instance for findById(Object, Object). They are recomputed
            // at the start of every call, so a nested save of a related object cannot leave values
            // that the owner's save then uses.
            columnPrimaryKey = StringSqlFormat.getPrimaryKey(columns);
            tableName = StringSqlFormat.TableName(record.getClass());
            namePrimaryKey = StringSqlFormat.columnName(columnPrimaryKey);

            ContentValues contentValues = new ContentValues(columns.size());
            for (Field field : columns) {
                // ContentValues.putAll overwrites existing keys, so if two fields produce the same
                // column name, the later field wins.
                contentValues.putAll(ConvertValues.DbType(record, field));
            }

            Object objectPrimaryKey = contentValues.get(namePrimaryKey);
            // With a null key and no row keyed 0, the update changes 0 rows and the insert branch
            // runs.
            Object whereKeyValue = objectPrimaryKey == null ? 0L : objectPrimaryKey;
            System.out.println(tableName);
            System.out.println(whereKeyValue);
            int rows = db.update(tableName,
                    contentValues,
                    namePrimaryKey + "=?",
                    new String[]{String.valueOf(whereKeyValue)});
            Long rowId = null;
            if (rows == 0) {
                Id id = columnPrimaryKey.getAnnotation(Id.class);

                // An autoincrement key is dropped so SQLite assigns one; a failed insert throws,
                // and nothing is read back then.
                if (id.autoIncrement()) {
                    contentValues.remove(namePrimaryKey);
                }
                rowId = db.insertOrThrow(tableName, null, contentValues);
                Logs.i(tableName + " Insert primary key: " + rowId);
                if (rowId != -1) {
                  // Example: an autoincrement User with a null id is inserted with rowId 7, then
                  // read back with the key bound as "7", which writes 7 into its id field.
                  findById(contentValues.containsKey(namePrimaryKey) ? objectPrimaryKey : rowId, record);
                }
            } else {
                Logs.i(StringSqlFormat.TableName(record.getClass()) + " Update number rows affected: " + rows);
                // After an update, the read-back overwrites the object's fields with the stored
                // values.
                findById(objectPrimaryKey, record);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * A null filter selects every row of T's table, and each row becomes a new T built through the
     * no-argument constructor. On a conversion error the list built so far is returned.
     */
    public List<T> listAll() {
        String sql = Sql.crud(obClass, null);

        Cursor c = db.rawQuery(sql, null);
        List<T> listaObjetos = new ArrayList<>();
        T obj = null;
        try {
            while (c.moveToNext()) {
                obj = obClass.getDeclaredConstructor().newInstance();
                cursorRow(c, obj);
                listaObjetos.add(obj);
            }
        } catch (Exception e) {
            Logs.e(e.getMessage());
            c.close();
        }
        c.close();
        return listaObjetos;
    }

    /**
     * Binds the id as text against the table-qualified key column, and returns null when no row
     * matches.
     */
    public T findById(Long id) {
        String namePrimaryKey = StringSqlFormat.getPrimaryKey(Fields.getTableFields(obClass)).getName();
        String tableName = StringSqlFormat.TableName(obClass);
        String primaryKey = StringSqlFormat.generateAsColumn(tableName, namePrimaryKey);
        String sql = Sql.crud(obClass, primaryKey + "=?");
        return query(sql, new String[]{String.valueOf(id)});
    }

    /**
     * Relies on the tableName and namePrimaryKey set by the preceding insertObject call, and fills
     * the given record in place.
     */
    private Object findById(Object id, Object record) {
        String namePrimaryKey = StringSqlFormat.generateAsColumn(tableName, this.namePrimaryKey);
        String sql = Sql.crud(record.getClass(), namePrimaryKey + "=?");
        return query(record, sql, new String[]{String.valueOf(id)});
    }

    /**
     * With several matching rows, each row builds a new T and only the last one is returned; with
     * no rows, null is returned.
     */
    public T query(String sql, String[] whereArgs) {
        Cursor c = db.rawQuery(sql, whereArgs);
        T obj = null;
        try {
            while (c.moveToNext()) {
                obj = obClass.getDeclaredConstructor().newInstance();
                cursorRow(c, obj);
            }
        } catch (Exception e) {
            Logs.e(e.getMessage());
            c.close();
        }
        c.close();
        return obj;
    }

    /**
     * Writes every row into the same record; with a primary-key filter there is at most one row.
     */
    private Object query(Object record, String sql, String[] whereArgs) {
        Cursor c = db.rawQuery(sql, whereArgs);
        try {
            while (c.moveToNext()) {
                cursorRow(c, (T) record);
            }
        } catch (Exception e) {
            Logs.e(e.getMessage());
            c.close();
        }
        c.close();
        return record;
    }

    void cursorRow(Cursor cursor, T obj) {
        List<Field> columns = Fields.getTableFields(obj.getClass());
        ConvertValues.DbType(cursor, columns, obj);
    }

    public static  <T extends SarueRecord<?>> long count(Class<?> type, String whereClause, String[] whereArgs){

        return count(type,whereClause,whereArgs,null,null,null);
    }

    public static <T extends SarueRecord<?>> long count(Class<?> type,String whereClause, String[] whereArgs,String groupBy, String orderBy, String limit){
        Database db = SarueApp.getSarueContext().getDatabase();
        long toRet = -1;

        String tableName = StringSqlFormat.TableName(type);
        String sql;
        // whereClause is inserted as raw SQL after WHERE, and its ? placeholders are filled from
        // whereArgs; for example, "age > ? and color = ?" with {"30","red"}.
        String filter = (!TextUtils.isEmpty(whereClause)) ? " where " + whereClause : "";
        sql = "select count(*) from " + tableName + filter;
        SQLiteStatement statement = db.getDB().compileStatement(sql);

        if(whereArgs != null) {
            // Binds from the last argument down. Statement indexes start at 1, so args[i-1] goes
            // to slot i; with two args, slot 2 is bound before slot 1. Every value is bound as
            // text.
            for(int i = whereArgs.length; i != 0; i--) {
                statement.bindString(i, whereArgs[i - 1]);
            }
        }

        try {
            // Returns -1 when the query fails, after printing the stack trace.
            toRet = statement.simpleQueryForLong();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            statement.close();
        }
       return toRet;
    }

    /**
     * Each next() makes a new T from the following row; the cursor is closed once hasNext finds no
     * more rows.
     */
    public  static <T extends SarueRecord<?>> Iterator<T> findAsIterator(final Class<T> type, String whereClause, String[] whereArgs,String groupBy, String orderBy, String limit){
        Database db = SarueApp.getSarueContext().getDatabase();
        // Each optional clause is appended, in SQL order, only when non-empty, as raw text; for
        // example, limit "10" adds LIMIT 10.
        StringBuilder sql = new StringBuilder(Sql.crud(type, TextUtils.isEmpty(whereClause) ? null : whereClause));
        if (!TextUtils.isEmpty(groupBy)) sql.append(" GROUP BY ").append(groupBy);
        if (!TextUtils.isEmpty(orderBy)) sql.append(" ORDER BY ").append(orderBy);
        if (!TextUtils.isEmpty(limit)) sql.append(" LIMIT ").append(limit);
        final Cursor cursor = db.getDB().rawQuery(sql.toString(), whereArgs);
        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                // The position is -1 before the first row. With 3 rows, positions -1, 0 and 1
                // report more, while position 2 reports none and closes the cursor.
                boolean more = !cursor.isClosed() && cursor.getPosition() < cursor.getCount() - 1;
                if (!more) {
                    cursor.close();
                }
                return more;
            }

            @Override
            public T next() {
                // next works without a prior hasNext call, but it throws NoSuchElementException
                // past the last row or once the cursor is closed.
                if (cursor.isClosed() || !cursor.moveToNext()) {
                    throw new NoSuchElementException();
                }
                try {
                    T obj = type.getDeclaredConstructor().newInstance();
                    ConvertValues.DbType(cursor, Fields.getTableFields(type), obj);
                    return obj;
                } catch (Exception e) {
                    throw new IllegalArgumentException(e.getMessage());
                }
            }
        };
    }

    /**
     * Set by insertObject from the object it saves and read by findById(Object, Object); they persist
     * on this instance between calls.
     */
    Field columnPrimaryKey;
    String tableName;
    String namePrimaryKey;


    /**
     * Columns are resolved once from T; all items are saved in one transaction, so a failure on any
     * item rolls back the whole batch.
     */
    public void insertOnUpdateTeste(List<T> listObjects) {
        db.beginTransaction();
        try {
            List<Field> columns = Fields.getDeclaredFields(obClass);
            for (Object record : listObjects) {
                // Every item is saved with T's field list, and related JoinColumn objects are not
                // saved first.
                insertObject(columns, record);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logs.e(e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Opens no transaction of its own and only logs errors, so the caller sees no failure. It can
     * run inside beginTransaction and salva.
     */
    public void insertOnUpdateTeste(Object record) {
        try {
            List<Field> columns = Fields.getDeclaredFields(record.getClass());
            insertObject(columns, record);
        } catch (Exception e) {
            Logs.e(e.getMessage());
        }
    }

    /**
     * Opens a transaction on the shared connection that salva must end. Saves made in between nest
     * their own transactions inside this one.
     */
    public void beginTransaction(){
        db.beginTransaction();
    }

    /**
     * On Android, if any nested transaction ended without being marked successful, ending here
     * rolls back everything. Calling this without an open transaction throws.
     */
    public void salva(){
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    /**
     * Binds each field into stmt by 1-based position, in list order, executes it as an INSERT, and
     * clears the bindings so stmt can be reused. stmt must already be compiled with one
     * placeholder per column, in that same order.
     */
    private void insertObject(List<Field> columns, Object record, String tableName, String namePrimaryKey, Field columnPrimaryKey) {
        try {
            Logs.d("Fetching properties");
            System.out.println(tableName);
            int indice = 1;


            for (Field column : columns) {
                SQLiteStatementValues.DbType(record, column, stmt, indice);
                indice++;
            }

            long rowId = stmt.executeInsert();
            stmt.clearBindings();

            System.out.println(rowId);

        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
