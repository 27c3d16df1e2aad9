/*
 * Converts between entity fields and SQLite rows by reflection, in two directions. DbType(record,
 * field) turns one field into a ContentValues entry, replacing a join field with the key of the
 * object it points to. DbType(cursor, fields, record) fills a record from the current cursor row.
 * It reads each value by the same table-and-column alias that Sql puts in its select list, and
 * builds joined objects from that same row. Dates travel as text in one pattern both ways, and
 * exceptions are passed to Logs.e rather than thrown.
 */
package br.com.brarerio.utils;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.brarerio.interfaces.Ignore;
import br.com.brarerio.persistence.JoinColumn;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConvertValues<T> {

    /**
     * Returns one entry, or an empty ContentValues when the field's value is null or any step
     * throws. A join field contributes the related object's key under the join column name: a
     * field pointing to an object whose key field holds 7 yields a single entry mapping the join
     * column to 7.
     */
    public static ContentValues DbType(Object record, Field column) {
        try {

            column.setAccessible(true);
            Class<?> type = column.getType();
            String nameColumn = StringSqlFormat.columnName(column);
            Object value = column.get(record);
            if (value != null) {
                if (column.isAnnotationPresent(JoinColumn.class)) {

                    Field f = StringSqlFormat.getJoinColumn(column);
                    f.setAccessible(true);
                    nameColumn = StringSqlFormat.getJoinColumnName(column);
                    Class<?> keyType = f.getType();
                    Object keyValue = f.get(value);
                    return values(keyType, nameColumn, keyValue, f);

                } else {
                    return values(type, nameColumn, value, column);
                }
            }
        } catch (Exception e) {
            Logs.e(e.getMessage());
        }
        return new ContentValues();
    }


    /**
     * Chooses the put overload by type name; a primitive and its wrapper share a branch because
     * Field.get returns primitives boxed, and "[B" is the runtime name of byte[]. Only the Byte
     * wrapper is listed, so a primitive byte field goes to default and yields an empty
     * ContentValues.
     */
    private static ContentValues values(Class<?> type, String nameColumn,
                                        Object value,
                                        Field column) {

        ContentValues cv = new ContentValues();

        switch (type.getName()) {
            case "java.lang.String":
                cv.put(nameColumn, (String) value);
                break;
            case "long":
            case "java.lang.Long":
                cv.put(nameColumn, (Long) value);
                break;
            case "float":
            case "java.lang.Float":
                cv.put(nameColumn, (Float) value);
                break;
            case "boolean":
            case "java.lang.Boolean":
                cv.put(nameColumn, (Boolean) value);
                break;
            case "java.lang.Short":
            case "short":
                cv.put(nameColumn, (Short) value);
                break;
            case "java.lang.Byte":
                cv.put(nameColumn, (Byte) value);
                break;
            case "[B":
                cv.put(nameColumn, (byte[]) value);
                break;
            case "java.util.Date":
            case "java.util.Calendar":

                // Calendar is unwrapped with getTime, and both types are stored as text in the
                // pattern yyyy-MM-dd HH:mm:ss, which the reading values method below parses back.
                if (value != null) {
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    cv.put(nameColumn, fmt.format(value instanceof Calendar ? ((Calendar) value).getTime() : (Date) value));
                }
                break;
            case "double":
            case "java.lang.Double":
                cv.put(nameColumn, (Double) value);
                break;
            case "int":
            case "java.lang.Integer":
                cv.put(nameColumn, (Integer) value);
                break;
            default:
                String msg = String.format("%s%s%s%s", "Tipo não definido: ", type.getClass().getName(), ". Table: ", nameColumn);
                Logs.e(msg);
                break;
        }
        return cv;
    }

    /**
     * Fills record from the current row. Plain columns are read by alias. Each join field gets a
     * new instance of its type, filled from the same row; ignored, static and transient fields are
     * left as they are.
     */
    public static void DbType(Cursor c, List<Field> columns, Object record) {

        // An exception on any field ends the loop, so the remaining fields keep their current
        // values.
        try {
            for (Field column : columns) {
                column.setAccessible(true);
                if (!column.isAnnotationPresent(JoinColumn.class) && !column.isAnnotationPresent(Ignore.class)
                        && !Modifier.isStatic(column.getModifiers()) && !Modifier.isTransient(column.getModifiers())) {
                    values(column.getType(), column, c, record);
                } else if (column.isAnnotationPresent(JoinColumn.class)) {
                    column.set(record, newJoinedObject(column.getType(), c));
                }
            }
        } catch (Exception e) {
            Logs.e(e.getMessage());
        }
    }

    /**
     * Needs a no-argument constructor that reflection can call. If creating the instance throws,
     * the plain Object made first is returned, and setting it on a typed field then throws inside
     * DbType, which ends that loop. The nested DbType reads the same row, so the joined table's
     * columns must be in the select list under its aliases, as Sql.generateSqlJoin adds them.
     */
    private static Object newJoinedObject(Class<?> type, Cursor c) {
        Object base = new Object();
        try {
            base = type.getDeclaredConstructor().newInstance();
            List<Field> columns = Fields.getTableFields(base.getClass());
            ConvertValues.DbType(c, columns, base);
        } catch (Exception ex) {
            Logs.e(ex.getMessage());
        }
        return base;
    }


    /**
     * The alias is rebuilt from the record's own class table name and the column name, matching
     * Sql.addColumns; getColumnIndex gives -1 when the cursor has no such alias.
     */
    private static void values(Class<?> type,
                               Field column,
                               Cursor c, Object record) {
        String nameColumn = StringSqlFormat.columnName(column);
        String table = StringSqlFormat.TableName(record.getClass());
        String alias = StringSqlFormat.generateAsColumn(table, nameColumn);

        try {
            int i = c.getColumnIndex(alias);
            switch (type.getName()) {
                case "java.lang.String":
                    column.set(record, c.getString(i));
                    break;
                case "long":
                case "java.lang.Long":
                    column.set(record, c.getLong(i));
                    break;
                case "float":
                case "java.lang.Float":
                    column.set(record, c.getFloat(i));
                    break;
                case "boolean":
                case "java.lang.Boolean":
                    // True only when the stored text is exactly "1", which is what
                    // SQLiteStatementValues binds for true; a null value makes equals throw, which
                    // is logged below and leaves the field as it was.
                    column.set(record, c.getString(i).equals("1"));
                    break;
                case "java.lang.Short":
                case "short":
                    column.set(record, c.getShort(i));
                    break;
                case "java.lang.Byte":
                    // Narrows a short to a byte by keeping its low 8 bits, so 300 reads back as
                    // 44.
                    column.set(record, (byte) c.getShort(i));
                    break;
                case "[B":
                    column.set(record, c.getBlob(i));
                    break;
                case "java.util.Date":
                case "java.util.Calendar":
                    // A null text leaves the field unchanged; for Calendar, getInstance supplies a
                    // calendar in the default time zone that is then set to the parsed instant.
                    if (c.getString(i) != null) {
                        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        Date date = fmt.parse(c.getString(i));
                        if (type == Calendar.class) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            column.set(record, calendar);
                        } else {
                            column.set(record, date);
                        }
                    }
                    break;
                case "double":
                case "java.lang.Double":
                    column.set(record, c.getDouble(i));
                    break;
                case "int":
                case "java.lang.Integer":
                    column.set(record, c.getInt(i));
                    break;
                default:
                    String msg = String.format("%s%s%s%s", "Tipo não definido: ", type.getClass().getName(), ". Table: ", alias);
                    Logs.e(msg);
                    break;
            }
        } catch (Exception e) {
            Logs.e(e.getMessage());
        }
    }
}
