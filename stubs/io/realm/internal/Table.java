// A stand-in for Realm's internal Table, written for this app: a model class seen as a table
// whose columns are its instance fields, in declaration order.
package io.realm.internal;

import io.realm.RealmFieldType;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Columns are found by reflection over the class's non-static, non-transient declared fields, and
 * a column key is just the field's position in that list, unlike Realm, whose Table wraps a native
 * table.
 */
public class Table {
    private final Class<?> clazz;
    private final List<Field> columns = new ArrayList<>();

    public Table(Class<?> clazz) {
        this.clazz = clazz;
        for (Field f : clazz.getDeclaredFields()) {
            if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                columns.add(f);
            }
        }
    }

    // The table's name.
    public String getClassName() {
        return "class_" + clazz.getSimpleName();
    }

    // The index of the named column, or -1.
    public long getColumnKey(String name) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    // The column's type.
    public RealmFieldType getColumnType(long column) {
        Field f = field(column);
        if (f.getType() == RealmList.class) {
            Class<?> element = element(f);
            return RealmObject.class.isAssignableFrom(element)
                    ? RealmFieldType.LIST : RealmFieldType.valueOf(type(element) + "_LIST");
        }
        return type(f.getType());
    }

    // The table a link column (a model, or a RealmList of models) leads to.
    public Table getLinkTarget(long column) {
        Field f = field(column);
        return new Table(f.getType() == RealmList.class ? element(f) : f.getType());
    }

    public Field field(long column) {
        return columns.get((int) column);
    }

    private static Class<?> element(Field f) {
        return (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
    }

    private static RealmFieldType type(Class<?> t) {
        if (t == int.class || t == long.class || t == short.class || t == byte.class
                || t == Integer.class || t == Long.class || t == Short.class || t == Byte.class) {
            return RealmFieldType.INTEGER;
        }
        if (t == boolean.class || t == Boolean.class) {
            return RealmFieldType.BOOLEAN;
        }
        if (t == float.class || t == Float.class) {
            return RealmFieldType.FLOAT;
        }
        if (t == double.class || t == Double.class) {
            return RealmFieldType.DOUBLE;
        }
        if (t == String.class) {
            return RealmFieldType.STRING;
        }
        if (t == Date.class) {
            return RealmFieldType.DATE;
        }
        if (RealmObject.class.isAssignableFrom(t)) {
            return RealmFieldType.OBJECT;
        }
        throw new IllegalArgumentException("Unsupported field type: " + t.getName());
    }
}
