/*
 * Binds one field of a record to a numbered parameter of a compiled SQLiteStatement, following the
 * same rules as the ContentValues path in ConvertValues. A join field binds the referenced key of
 * the related object, dates bind as text in the same pattern, and booleans bind as 1 or 0. A null
 * value binds nothing, and exceptions are printed and logged rather than thrown.
 */
package br.com.brarerio.utils;

import android.database.sqlite.SQLiteStatement;

import br.com.brarerio.persistence.JoinColumn;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SQLiteStatementValues<T> {

    /**
     * indice is the 1-based placeholder position that SQLiteStatement's bind methods expect;
     * callers must pass the position that matches this column.
     */
    public static void DbType(Object record, Field column, SQLiteStatement stmt, final int indice) {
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
                    values(keyType, nameColumn, keyValue, f, stmt, indice);

                } else {
                    values(type, nameColumn, value, column, stmt, indice);
                }
            }
        } catch (Exception e) {
            // Prints the column name first so a logged failure can be traced to its field.
            System.out.println("Nome coluna "+StringSqlFormat.columnName(column));
            Logs.e(e.getMessage());
        }
    }


    private static SQLiteStatement values(Class<?> type, String nameColumn,
                                          Object value, Field column,
                                          SQLiteStatement stmt,
                                          final int indice) {

        // Returns the statement it was given; primitive and wrapper names share branches because
        // field values arrive boxed.
        switch (type.getName()) {
            case "java.lang.String":
                stmt.bindString(indice, (String) value);
                break;
            case "long":
            case "java.lang.Long":
                stmt.bindLong(indice, (Long) value);
                break;
            case "float":
            case "java.lang.Float":
                // SQLite has no float binding, so a float widens to double; a short or Byte widens
                // to long in the same way.
                stmt.bindDouble(indice, ((Number) value).doubleValue());
                break;
            case "boolean":
            case "java.lang.Boolean":
                // true binds 1 and false binds 0, matching the "1" that ConvertValues compares
                // against when reading back.
                stmt.bindLong(indice, (value.equals(true)) ? 1 : 0);
                break;
            case "java.lang.Short":
            case "short":
            case "java.lang.Byte":
                stmt.bindLong(indice, ((Number) value).longValue());
                break;
            case "[B":
                stmt.bindBlob(indice, (byte[]) value);
                break;
            case "java.util.Date":
            case "java.util.Calendar":
                if (value != null) {
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    stmt.bindString(indice, fmt.format(value instanceof Calendar ? ((Calendar) value).getTime() : (Date) value));
                }
                break;
            case "double":
            case "java.lang.Double":
                stmt.bindDouble(indice, (Double) value);
                break;
            case "int":
            case "java.lang.Integer":
                // Goes through text: Integer 42 becomes "42" and then 42L.
                stmt.bindLong(indice, Long.parseLong(value.toString()));
                break;
            default:
                // An unsupported type is logged, and this call leaves its parameter unbound.
                String msg = String.format("%s%s%s%s", "Tipo não definido: ", type.getClass().getName(), ". Table: ", nameColumn);
                Logs.e(msg);
                break;
        }

        return stmt;
    }
}
