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

/**
 * Base for entity records; T is read from the subclass's generic superclass, so it must be
 * subclassed with a concrete argument, as in class User extends SarueRecord<User>.
 */
public class SarueRecord<T> {


    @Ignore
    private Class<T> obClass;
    /**
     * Resolved as each record is constructed, so SarueApp.onCreate must already have run.
     */
    @Ignore
    SQLiteDatabase db = SarueApp.getSarueContext().getDatabase().getDB();
    @Ignore
    SQLiteStatement stmt;
    @Ignore

    public SarueRecord() {
        // Throws ClassCastException for a raw SarueRecord or a direct new SarueRecord<X>(), since
        // the generic superclass is then not a ParameterizedType.
        this.obClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * Deletes the row matching the object's key; getPrimaryKey supplies the column name under
     * "PRIMARYKEY" and its value under "VALUE". Any error is logged and the transaction rolls
     * back.
     */
    public void delete(Object obClass) {
        db.beginTransaction();
        try {
            HashMap<String, String> primaryKeyfields = StringSqlFormat.getPrimaryKey(obClass, Fields.getDeclaredFields(obClass.getClass()));
            String table = StringSqlFormat.TableName(obClass.getClass());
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
    public void insertOnUpdate(Object obClass) {
        db.beginTransaction();
        try {
            try {
                List<Field> columns = Fields.getDeclaredFields(obClass.getClass());
                verificaFilelds(columns, db, obClass);
                insertObject(columns, obClass);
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
                for (Object obClass : listObjects) {

                        List<Field> columns = Fields.getDeclaredFields(obClass.getClass());
                        insertObject(columns, obClass);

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

    private void verificaFilelds(List<Field> columns, SQLiteDatabase db, Object obClass) {

        try {
            for (Field colum : columns) {

                if (colum.isAnnotationPresent(JoinColumn.class)) {
                    colum.setAccessible(true);
                    Object object = colum.get(obClass);
                    if (object != null) {
                        List<Field> fields = Fields.getDeclaredFields(colum.getType());
                        for (Field f : fields) {
                            if (f.isAnnotationPresent(JoinColumn.class)) {
                                f.setAccessible(true);
                                verificaFilelds(fields, db, object);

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
    private void insertObject(List<Field> columns, Object obClass) {
        try {
            Logs.d("Fetching properties");
            columnPrimaryKey = StringSqlFormat.getPrimaryKey(columns);
            tableName = StringSqlFormat.TableName(obClass.getClass());
            namePrimaryKey = StringSqlFormat.columnName(columnPrimaryKey);

            ContentValues contentValues = new ContentValues(columns.size());
            for (Field field : columns) {
                contentValues.putAll(ConvertValues.DbType(obClass, field));
            }

            Object objectPrimaryKey = contentValues.get(namePrimaryKey);
            Object id_objectPrimaryKey = null;

            if (objectPrimaryKey == null) {
                id_objectPrimaryKey = 0L;
            } else {
                id_objectPrimaryKey = objectPrimaryKey;
            }
            System.out.println(tableName);
            System.out.println(id_objectPrimaryKey);
            int rows = db.update(tableName,
                    contentValues,
                    namePrimaryKey + "=?",
                    new String[]{String.valueOf(id_objectPrimaryKey)});
            Long id_row = null;
            if (rows == 0) {
                Id bPrimaryKey = columnPrimaryKey.getAnnotation(Id.class);

                // An autoincrement key is dropped so SQLite assigns one; a failed insert throws,
                // and nothing is read back then.
                if (bPrimaryKey.autoIncrement()) {
                    contentValues.remove(namePrimaryKey);
                }
                id_row = db.insertOrThrow(tableName, null, contentValues);
                Logs.i(tableName + " Insert primary key: " + id_row);
                if (id_row != -1) {
                  findById(contentValues.containsKey(namePrimaryKey) ? objectPrimaryKey : id_row, obClass);
                }
            } else {
                Logs.i(StringSqlFormat.TableName(obClass.getClass()) + " Update number rows affected: " + rows);
                findById(objectPrimaryKey, obClass);
            }
        } catch (Exception e) {
            // Every failure reaches the caller as IllegalArgumentException carrying only the
            // original message.
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Creates one T per row through its no-arg constructor, which must exist; on a mapping error
     * the rows read so far are returned.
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

    public T findById(Long id) {
        String namePrimaryKey = StringSqlFormat.getPrimaryKey(Fields.getTableFields(obClass)).getName();
        String tableName = StringSqlFormat.TableName(obClass);
        String primaryKey = StringSqlFormat.generateAsColumn(tableName, namePrimaryKey);
        String sql = Sql.crud(obClass, primaryKey + "=?");
        return query(sql, new String[]{String.valueOf(id)});
    }

    /**
     * Fills the given object from the row instead of creating a new one.
     */
    private Object findById(Object id, Object obclass) {
        String namePrimaryKey = StringSqlFormat.generateAsColumn(tableName, this.namePrimaryKey);
        String sql = Sql.crud(obclass.getClass(), namePrimaryKey + "=?");
        return query(obclass, sql, new String[]{String.valueOf(id)});
    }

    /**
     * Returns the object built from the last matching row, or null when no row matched.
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

    private Object query(Object obClass, String sql, String[] whereArgs) {
        Cursor c = db.rawQuery(sql, whereArgs);
        try {
            while (c.moveToNext()) {
                cursorRow(c, (T) obClass);
            }
        } catch (Exception e) {
            Logs.e(e.getMessage());
            c.close();
        }
        c.close();
        return obClass;
    }

    void cursorRow(Cursor cursor, T obj) {
        List<Field> columns = Fields.getTableFields(obj.getClass());
        ConvertValues.DbType(cursor, columns, obj);
    }

    /**
     * Returns -1 when the query fails; whereArgs are bound as strings to the ? placeholders in
     * order.
     */
    public static  <T extends SarueRecord<?>> long count(Class<?> type, String whereClause, String[] whereArgs){

        return count(type,whereClause,whereArgs,null,null,null);
    }

    public static <T extends SarueRecord<?>> long count(Class<?> type,String whereClause, String[] whereArgs,String groupBy, String orderBy, String limit){
        Database db = SarueApp.getSarueContext().getDatabase();
        db.getDB();
        long toRet = -1;

        String tableName = StringSqlFormat.TableName(type);
        String sql;
        String filter = (!TextUtils.isEmpty(whereClause)) ? " where " + whereClause : "";
        sql = "select count(*) from " + tableName + filter;
        SQLiteStatement sqLiteStatament = db.getDB().compileStatement(sql);

        if(whereArgs != null) {
            // SQLite parameters start at 1, so index i takes whereArgs[i - 1]; with two args, ?1
            // gets whereArgs[0] and ?2 gets whereArgs[1].
            for(int i = whereArgs.length; i != 0; i--) {
                sqLiteStatament.bindString(i, whereArgs[i - 1]);
            }
        }

        try {
            toRet = sqLiteStatament.simpleQueryForLong();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            sqLiteStatament.close();
        }
       return toRet;
    }

    /**
     * Each next() makes a new T from the following row; the cursor is closed once hasNext finds no
     * more rows.
     */
    public  static <T extends SarueRecord<?>> Iterator<T> findAsIterator(final Class<T> type, String whereClause, String[] whereArgs,String groupBy, String orderBy, String limit){
        Database db = SarueApp.getSarueContext().getDatabase();
        db.getDB();
        StringBuilder sql = new StringBuilder(Sql.crud(type, TextUtils.isEmpty(whereClause) ? null : whereClause));
        if (!TextUtils.isEmpty(groupBy)) sql.append(" GROUP BY ").append(groupBy);
        if (!TextUtils.isEmpty(orderBy)) sql.append(" ORDER BY ").append(orderBy);
        if (!TextUtils.isEmpty(limit)) sql.append(" LIMIT ").append(limit);
        final Cursor cursor = db.getDB().rawQuery(sql.toString(), whereArgs);
        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                boolean more = !cursor.isClosed() && cursor.getPosition() < cursor.getCount() - 1;
                if (!more) {
                    cursor.close();
                }
                return more;
            }

            @Override
            public T next() {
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
            for (Object obClass : listObjects) {
                insertObject(columns, obClass);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logs.e(e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Opens no transaction of its own, so it joins one started by beginTransaction and committed
     * by salva.
     */
    public void insertOnUpdateTeste(Object obClass) {
        try {
            List<Field> columns = Fields.getDeclaredFields(obClass.getClass());
            insertObject(columns, obClass);
        } catch (Exception e) {
            Logs.e(e.getMessage());
        }
    }

    /**
     * Each call needs a matching salva, which always marks the transaction successful before
     * ending it.
     */
    public void beginTransaction(){
        db.beginTransaction();
    }

    public void salva(){
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    private void insertObject(List<Field> columns, Object obClass, String tableName, String namePrimaryKey, Field columnPrimaryKey) {
        try {
            Logs.d("Fetching properties");
            System.out.println(tableName);
            int indice = 1;


            for (Field colum : columns) {
                SQLiteStatementValues.DbType(obClass, colum, stmt, indice);
                indice++;
            }

            long rows2 = stmt.executeInsert();
            stmt.clearBindings();

            System.out.println(rows2);

        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
