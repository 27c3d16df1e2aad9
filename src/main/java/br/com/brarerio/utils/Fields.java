/*
 * Picks out by reflection the fields of an entity class that can be mapped to columns.
 */
package br.com.brarerio.utils;

import br.com.brarerio.interfaces.Ignore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class Fields {

    /**
     * The class's own fields, not its superclass's, less the static, transient and @Ignore ones,
     * as Sql leaves them out; join fields stay.
     */
    public static List<Field> getDeclaredFields(Class<?> type) {
        // A new list is built on every call, so callers may change it freely.
        List<Field> fields = new ArrayList<>();
        // Class.getDeclaredFields includes private fields but no inherited ones, and it does not
        // promise source order. Customer's NAME_LENGTH (static) and selected (@Ignore) are dropped
        // here.
        for (Field field : type.getDeclaredFields()) {
            if (!field.isAnnotationPresent(Ignore.class)
                    && !Modifier.isStatic(field.getModifiers())
                    && !Modifier.isTransient(field.getModifiers())) {
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Returns exactly the same list as getDeclaredFields.
     */
    public static List<Field> getTableFields(Class<?> type) {
        return getDeclaredFields(type);
    }
}
