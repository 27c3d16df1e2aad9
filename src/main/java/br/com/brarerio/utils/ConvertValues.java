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

/**
 * Converts between entity fields and Android ContentValues or Cursor rows. Errors are logged and
 * swallowed, never thrown.
 */
public class ConvertValues<T> {

    public static ContentValues DbType(Object obClass, Field column) {
        try {

            column.setAccessible(true);
            Class<?> tyColumn = column.getType();
            String nameColumn = StringSqlFormat.columnName(column);
            Object valueFild = column.get(obClass);
            if (valueFild != null) {
                if (column.isAnnotationPresent(JoinColumn.class)) {

                    Field f = StringSqlFormat.getJoinColumn(column);
                    f.setAccessible(true);
                    nameColumn = StringSqlFormat.getJoinColumnName(column);
                    Class<?> ty = f.getType();
                    Object value = f.get(valueFild);
                    return values(ty, nameColumn, value, f);

                } else {
                    return values(tyColumn, nameColumn, valueFild, column);
                }
            }
        } catch (Exception e) {
            Logs.e(e.getMessage());
        }
        return new ContentValues();
    }


    private static ContentValues values(Class<?> tyColumn, String nameColumn,
                                        Object valueFild,
                                        Field column) {

        ContentValues cv = new ContentValues();

        // Dispatches on the class name; a primitive and its wrapper share a case. An unlisted type
        // is logged and leaves cv empty.
        switch (tyColumn.getName()) {
            case "java.lang.String":
                cv.put(nameColumn, (String) valueFild);
                break;
            case "long":
            case "java.lang.Long":
                cv.put(nameColumn, (Long) valueFild);
                break;
            case "float":
            case "java.lang.Float":
                cv.put(nameColumn, (Float) valueFild);
                break;
            case "boolean":
            case "java.lang.Boolean":
                cv.put(nameColumn, (Boolean) valueFild);
                break;
            case "java.lang.Short":
            case "short":
                cv.put(nameColumn, (Short) valueFild);
                break;
            case "java.lang.Byte":
                cv.put(nameColumn, (Byte) valueFild);
                break;
            case "[B":
                cv.put(nameColumn, (byte[]) valueFild);
                break;
            case "java.util.Date":
            case "java.util.Calendar":

                if (valueFild != null) {
                    // Dates are written as text in this pattern, and the Cursor reader parses the
                    // same pattern, so both must change together. A new formatter is made per call
                    // because SimpleDateFormat is not thread-safe.
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    cv.put(nameColumn, fmt.format(valueFild instanceof Calendar ? ((Calendar) valueFild).getTime() : (Date) valueFild));
                }
                break;
            case "double":
            case "java.lang.Double":
                cv.put(nameColumn, (Double) valueFild);
                break;
            case "int":
            case "java.lang.Integer":
                cv.put(nameColumn, (Integer) valueFild);
                break;
            default:
                String msg = String.format("%s%s%s%s", "Tipo não definido: ", tyColumn.getClass().getName(), ". Table: ", nameColumn);
                Logs.e(msg);
                break;
        }
        return cv;
    }

    /**
     * Fills obClass from the current row. Plain columns are read by alias. Each join field gets a
     * new instance of its type, filled from the same row; ignored, static and transient fields are
     * left as they are.
     */
    public static void DbType(Cursor c, List<Field> columns, Object obClass) {

        try {
            for (Field column : columns) {
                column.setAccessible(true);
                if (!column.isAnnotationPresent(JoinColumn.class) && !column.isAnnotationPresent(Ignore.class)
                        && !Modifier.isStatic(column.getModifiers()) && !Modifier.isTransient(column.getModifiers())) {
                    Class<?> tyColumn = column.getType();
                    values(tyColumn, column, c, obClass);
                } else if (column.isAnnotationPresent(JoinColumn.class)) {
                    column.set(obClass, testvaleu(column.getType(), c));
                }
            }
        } catch (Exception e) {
            Logs.e(e.getMessage());
        }
    }

    /**
     * The type needs a no-argument constructor. If construction fails, a bare Object is returned.
     */
    private static Object testvaleu(Class<?> type, Cursor c) {
        Object base = new Object();
        try {
            base = type.getDeclaredConstructor().newInstance();
            // Joined columns sit in the same row, aliased per table by generateAsColumn as in Sql,
            // so nested reads find their own values.
            List<Field> colums = Fields.getTableFields(base.getClass());
            ConvertValues.DbType(c, colums, base);
        } catch (Exception ex) {
            Logs.e(ex.getMessage());
        }
        return base;
    }


    private static void values(Class<?> tyColumn,
                               Field column,
                               Cursor c, Object obClass) {
        String nameColumn = StringSqlFormat.columnName(column);
        String tab = StringSqlFormat.TableName(obClass.getClass());
        // This alias must match the one Sql built for this table and column, or getColumnIndex
        // finds no column.
        String AscolumnName = StringSqlFormat.generateAsColumn(tab, nameColumn);

        try {
            int i = c.getColumnIndex(AscolumnName);
            switch (tyColumn.getName()) {
                case "java.lang.String":
                    column.set(obClass, c.getString(i));
                    break;
                case "long":
                case "java.lang.Long":
                    column.set(obClass, c.getLong(i));
                    break;
                case "float":
                case "java.lang.Float":
                    column.set(obClass, c.getFloat(i));
                    break;
                case "boolean":
                case "java.lang.Boolean":
                    // Booleans are stored as 0 or 1; only the text "1" reads as true.
                    column.set(obClass, c.getString(i).equals("1"));
                    break;
                case "java.lang.Short":
                case "short":
                    column.set(obClass, c.getShort(i));
                    break;
                case "java.lang.Byte":
                    column.set(obClass, (byte) c.getShort(i));
                    break;
                case "[B":
                    column.set(obClass, c.getBlob(i));
                    break;
                case "java.util.Date":
                case "java.util.Calendar":
                    // A NULL column leaves the field unchanged.
                    if (c.getString(i) != null) {
                        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        Date date = fmt.parse(c.getString(i));
                        if (tyColumn == Calendar.class) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            column.set(obClass, calendar);
                        } else {
                            column.set(obClass, date);
                        }
                    }
                    break;
                case "double":
                case "java.lang.Double":
                    column.set(obClass, c.getDouble(i));
                    break;
                case "int":
                case "java.lang.Integer":
                    column.set(obClass, c.getInt(i));
                    break;
                default:
                    String msg = String.format("%s%s%s%s", "Tipo não definido: ", tyColumn.getClass().getName(), ". Table: ", AscolumnName);
                    Logs.e(msg);
                    break;
            }
        } catch (Exception e) {
            Logs.e(e.getMessage());
        }
    }
}
