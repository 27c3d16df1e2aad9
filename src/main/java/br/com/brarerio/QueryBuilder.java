/*
 * Maps a Java field type to the SQLite column type written into table definitions, by matching the
 * runtime class name.
 */
package br.com.brarerio;

public class QueryBuilder {

    /**
     * Matches on Class.getName(), so a primitive appears as "long" or "int" and a byte array as
     * "[B". The primitive and boxed forms of a type give the same result, and boolean is stored as
     * INTEGER.
     */
    public static String getColumnType(Class<?> type) {
        switch (type.getName()) {

            case "long":
                return "INTEGER";
            case "java.lang.Long":
                return "INTEGER";
            case "int":
                return "INTEGER";
            case "java.lang.Integer":
                return "INTEGER";
            case "[B":
                return "BLOB";
            case "java.lang.Byte":
                return "BLOB";
            case "float":
                return "FLOAT";
            case "java.lang.Float":
                return "FLOAT";
            case "double":
                return "FLOAT";
            case "java.lang.Double":
                return "FLOAT";
            case "java.lang.String":
                return "TEXT";
            case "boolean":
                return "INTEGER";
            case "java.lang.Boolean":
                return "INTEGER";
            case "char":
                return "TEXT";
            case "java.lang.Character":
                return "TEXT";
            case "java.util.Date":
                return "DATETIME";
            case "java.sql.Date":
                return "DATETIME";
            case "java.util.Calendar":
                return "DATETIME";
            // A type not listed here, such as an enum or another class, becomes TEXT instead of
            // raising an error.
            default:
                return "TEXT";
        }
    }
}
