/*
 * Builds a SELECT statement for an entity class by reflection. crud first lists the class's own
 * columns. It then collects ManyToOne fields that also have JoinColumn, walking depth-first into
 * each field's type, and turns each collected field into an INNER JOIN plus the joined table's
 * columns. Columns, joins, collected fields and the main table name live in static fields shared
 * by every call; crud fills them in that order and clears them before returning.
 */
package br.com.brarerio.produce;

import br.com.brarerio.interfaces.Ignore;
import br.com.brarerio.persistence.JoinColumn;
import br.com.brarerio.persistence.ManyToOne;
import br.com.brarerio.utils.StringSqlFormat;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Sql {

    /**
     * Accumulates the INNER JOIN clauses; generateSqlJoin fills it and clear replaces it.
     */
    private static StringBuilder joins = new StringBuilder();
    private static String mainTable;
    /**
     * The main table's columns come first because crud adds them before any join columns.
     */
    private static StringBuilder columns = new StringBuilder();
    private static List<Field> joinFields = new ArrayList<>();

    public static String crud(Class<?> base, String where) {
        mainTable = StringSqlFormat.TableName(base);
        addColumns(mainTable, base.getDeclaredFields());
        collectJoinFields(Arrays.asList(base.getDeclaredFields()), base);
        generateSqlJoin(joinFields);

        StringBuilder sql = new StringBuilder();
        // Result shape: SELECT t.col AS alias, ... FROM t [INNER JOIN ...] [WHERE where]. A null where
        // adds no WHERE clause.
        sql.append("SELECT ").append(columns)
                .append(" FROM ").append(mainTable);
        if (joins.length() > 0) {
            sql.append(joins);
        }
        if (where != null) sql.append(" WHERE ").append(where);
        System.out.println(sql.toString());
        // Runs only after the string is built, so the next call starts with empty builders and no
        // leftover join fields.
        clear();
        return sql.toString();
    }

    /**
     * Depth-first: a qualifying field is added, then its type's fields are searched, so with A.b
     * of type B and B.c of type C, the list becomes [b, c].
     */
    private static void collectJoinFields(List<Field> fields, Class<?> type) {
        for (Field f : fields) {
            if (f.isAnnotationPresent(JoinColumn.class) && f.isAnnotationPresent(ManyToOne.class) && !f.isAnnotationPresent(Ignore.class)) {
                joinFields.add(f);
                collectJoinFields(Arrays.asList(f.getType().getDeclaredFields()), type.getSuperclass());
            }
        }
    }

    private static void generateSqlJoin(List<Field> fields) {
        for (Field f : fields) {
            if (f.isAnnotationPresent(JoinColumn.class)) {
                // For field b declared in A with referencedColumnName r, this emits " INNER JOIN B
                // ON B.r = A.<join column>", with both table names from StringSqlFormat.TableName.
                String tableName = StringSqlFormat.TableName(f.getDeclaringClass());
                String tableJoins = StringSqlFormat.TableName(f.getType());
                JoinColumn joinColumn = f.getAnnotation(JoinColumn.class);
                String joinColumnName = StringSqlFormat.getJoinColumnName(f);
                joins.append(" INNER JOIN ").append(tableJoins)
                        .append(" ON ").append(tableJoins).append(".")
                        .append(joinColumn.referencedColumnName()).append(" = ")
                        .append(tableName).append(".")
                        .append(joinColumnName);
                addColumns(tableJoins, f.getType().getDeclaredFields());
            }
        }
    }

    private static void clear() {
        joinFields.clear();
        columns = new StringBuilder();
        joins = new StringBuilder();
        mainTable = null;
    }

    /**
     * Skips join, ignored, static and transient fields; each alias comes from
     * generateAsColumn(table, column), the same formula ConvertValues uses to find the value again
     * in a cursor.
     */
    private static void addColumns(String table, Field[] fields) {
        for (int i = 0; i < fields.length; i++) {
            if (!fields[i].isAnnotationPresent(JoinColumn.class)
                    && !fields[i].isAnnotationPresent(Ignore.class)
                    && !Modifier.isStatic(fields[i].getModifiers())
                    && !Modifier.isTransient(fields[i].getModifiers())) {
                // separate from any column already listed
                if (columns.length() > 0) {
                    columns.append(", ");
                }
                columns.append(table).append(".")
                        .append(StringSqlFormat.columnName(fields[i]))
                        .append(" AS ")
                        .append(StringSqlFormat.generateAsColumn(table, StringSqlFormat.columnName(fields[i])));
            }
        }
    }
}
