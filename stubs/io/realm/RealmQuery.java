// A stand-in for Realm's RealmQuery, written for this app: picks a model class's stored objects
// by field values; field paths are resolved by the app's lookup
// (io.realm.internal.fields.DynamicFieldDescriptor).
package io.realm;

import io.realm.internal.Table;
import io.realm.internal.fields.FieldDescriptor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private final List<Predicate<Object>> filters = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Table table = new Table(clazz);
        long[] columns = FieldDescriptor.createFieldDescriptor(table, fieldName, EnumSet.of(RealmFieldType.STRING),
                EnumSet.of(RealmFieldType.OBJECT, RealmFieldType.LIST)).getColumnKeys();
        Field[] path = new Field[columns.length];
        for (int i = 0; i < columns.length; i++) {
            path[i] = table.field(columns[i]);
            if (i < columns.length - 1) {
                table = table.getLinkTarget(columns[i]);
            }
        }
        filters.add(o -> matches(o, path, 0, value));
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    // The matching objects as the store holds them now.
    List<E> find() {
        List<E> found = new ArrayList<>();
        for (RealmObject o : Realm.objects) {
            if (o.getClass() == clazz && filters.stream().allMatch(f -> f.test(o))) {
                found.add(clazz.cast(o));
            }
        }
        return found;
    }

    // Follows the path from object; a list along the way matches if any of its elements does.
    private static boolean matches(Object object, Field[] path, int i, String value) {
        if (object instanceof List) {
            for (Object element : (List<?>) object) {
                if (matches(element, path, i, value)) {
                    return true;
                }
            }
            return false;
        }
        if (i == path.length) {
            return Objects.equals(object, value);
        }
        return object != null && matches(Realm.get(path[i], object), path, i + 1, value);
    }
}
