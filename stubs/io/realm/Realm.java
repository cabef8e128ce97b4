// A stand-in for Realm's Realm, written for this app: one in-memory store of model objects,
// read from the configured file in the app's files folder and written back on each commit.
// Each getDefaultInstance counts as one open reference that close gives back; when the last one
// is closed the instance can no longer be used, and the next getDefaultInstance opens a new one.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Realm {
    static List<RealmObject> objects = new ArrayList<>();
    static File dir;
    private static File file;
    private static boolean inTransaction;
    private static Realm instance;
    private static int references;
    private boolean closed;

    public static void init(Context context) {
        dir = context.getFilesDir();
    }

    @SuppressWarnings("unchecked")
    public static void setDefaultConfiguration(RealmConfiguration config) {
        file = new File(dir, config.name);
        objects = new ArrayList<>();
        inTransaction = false;
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                objects = (List<RealmObject>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
    }

    public static Realm getDefaultInstance() {
        if (file == null) {
            throw new IllegalStateException("Call Realm.init and Realm.setDefaultConfiguration first.");
        }
        if (instance == null) {
            instance = new Realm();
        }
        references++;
        return instance;
    }

    public void close() {
        if (!closed && --references == 0) {
            closed = true;
            instance = null;
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm has been closed.");
        }
    }

    /**
     * Sets the flag even when a transaction is already open, whereas Realm throws
     * IllegalStateException for nested transactions.
     */
    public void beginTransaction() {
        checkOpen();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(objects);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    /**
     * Adds the object without checking for a stored object with the same primary key, whereas
     * Realm throws RealmPrimaryKeyConstraintException.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            primaryKey(clazz).set(object, primaryKeyValue);
            objects.add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create a " + clazz.getName(), e);
        }
    }

    /**
     * Stores and returns the given object itself, whereas Realm returns a managed copy and leaves
     * the argument unmanaged.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        Field key = primaryKey(object.getClass());
        for (int i = 0; i < objects.size(); i++) {
            RealmObject stored = objects.get(i);
            if (stored.getClass() == object.getClass() && Objects.equals(get(key, stored), get(key, object))) {
                objects.set(i, object);
                return object;
            }
        }
        objects.add(object);
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(clazz);
    }

    static void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing the store is only allowed inside a transaction.");
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : clazz.getDeclaredFields()) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                f.setAccessible(true);
                return f;
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no @PrimaryKey field.");
    }

    static Object get(Field field, Object object) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
