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

    private static StringBuilder JOIN = new StringBuilder();
    private static String TABLE_PRINCIPAL;
    private static StringBuilder TABLES = new StringBuilder();
    private static List<Field> fieldsNew = new ArrayList<>();

    public static String crud(Class<?> base, String wh) {
        TABLE_PRINCIPAL = StringSqlFormat.TableName(base);
        // Base table columns are listed first, ahead of every joined table's columns.
        generatesSql(TABLE_PRINCIPAL, base.getDeclaredFields());
        getAllFields(Arrays.asList(base.getDeclaredFields()), base);
        generateSqlJoin(fieldsNew);

        StringBuilder SQL = new StringBuilder();
        // Result shape: SELECT t.col AS alias, ... FROM t [INNER JOIN ...] [WHERE wh]. A null wh
        // adds no WHERE clause.
        SQL.append("SELECT ").append(TABLES)
                .append(" FROM ").append(TABLE_PRINCIPAL);
        if (JOIN.length() > 0) {
            SQL.append(JOIN);
        }
        if (wh != null) SQL.append(" WHERE ").append(wh);
        System.out.println(SQL.toString());
        // Resets the static builders; without this, columns and joins would carry over into the
        // next call.
        clear();
        return SQL.toString();
    }

    /**
     * Collects join fields depth first, so a nested relation is joined after its parent. The
     * relation graph must be acyclic, or this recursion never ends.
     */
    private static void getAllFields(List<Field> fields, Class<?> type) {
        for (Field f : fields) {
            if (f.isAnnotationPresent(JoinColumn.class) && f.isAnnotationPresent(ManyToOne.class) && !f.isAnnotationPresent(Ignore.class)) {
                fieldsNew.add(f);
                getAllFields(Arrays.asList(f.getType().getDeclaredFields()), type.getSuperclass());
            }
        }
    }

    private static void generateSqlJoin(List<Field> fields) {
        for (Field f : fields) {
            if (f.isAnnotationPresent(JoinColumn.class)) {
                String tableName = StringSqlFormat.TableName(f.getDeclaringClass());
                String tableJoins = StringSqlFormat.TableName(f.getType());
                JoinColumn joinColumn = f.getAnnotation(JoinColumn.class);
                String codigoReference = StringSqlFormat.getJoinColumnName(f);
                JOIN.append(" INNER JOIN ").append(tableJoins)
                        .append(" ON ").append(tableJoins).append(".")
                        .append(joinColumn.referencedColumnName()).append(" = ")
                        .append(tableName).append(".")
                        .append(codigoReference);
                // The joined table's columns are added after its join, in declared field order.
                generatesSql(tableJoins, f.getType().getDeclaredFields());
            }
        }
    }

    private static void clear() {
        fieldsNew.clear();
        TABLES = new StringBuilder();
        JOIN = new StringBuilder();
        TABLE_PRINCIPAL = null;
        TABLES = new StringBuilder();
    }

    private static void generatesSql(String table, Field[] fields) {
        for (int i = 0; i < fields.length; i++) {
            // Join, ignored, static and transient fields have no column of their own.
            if (!fields[i].isAnnotationPresent(JoinColumn.class)
                    && !fields[i].isAnnotationPresent(Ignore.class)
                    && !Modifier.isStatic(fields[i].getModifiers())
                    && !Modifier.isTransient(fields[i].getModifiers())) {
                // separate from any column already listed
                if (TABLES.length() > 0) {
                    TABLES.append(", ");
                }
                TABLES.append(table).append(".")
                        .append(StringSqlFormat.columnName(fields[i]))
                        .append(" AS ")
                        .append(StringSqlFormat.generateAsColumn(table, StringSqlFormat.columnName(fields[i])));
            }
        }
    }
}
