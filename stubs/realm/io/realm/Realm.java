// Stand-in for io.realm.Realm (Realm 0.87): an object store held in memory for the life of the process.
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One view of a Realm file. The objects of each file, kept by table "class_" + model name, live in
 * the file's ImplicitTransaction and are shared by every instance opened on the same path. Stored
 * objects are the very objects first handed in, so a change to one is seen by every reader.
 */
public class Realm {
    private static final Map<String, ImplicitTransaction> FILES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    final ImplicitTransaction transaction;
    final RealmSchema schema;
    private final Thread thread = Thread.currentThread();
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        synchronized (FILES) {
            ImplicitTransaction file = FILES.get(configuration.path);
            if (file == null) {
                file = new ImplicitTransaction(configuration.path);
                FILES.put(configuration.path, file);
            }
            transaction = file;
        }
        schema = new RealmSchema(transaction);
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new NullPointerException("Realm.setDefaultConfiguration was not called");
        }
        return new Realm(defaultConfiguration);
    }

    public String getPath() {
        return transaction.getPath();
    }

    /** An instance is never closed here; like the library's, it serves only its own thread. */
    void checkIfValid() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Realm accessed from a thread other than the one that opened it");
        }
    }

    /** Writes take effect at once; a transaction only marks where they are allowed. */
    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, getTable(clazz));
    }

    /**
     * Stores the object. A stored one of its class with the same @PrimaryKey value takes its values
     * instead, as the library's live objects do: every holder of the stored one reads them.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        Field key = primaryKey(object.getClass());
        if (key == null) {
            throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no @PrimaryKey");
        }
        List<RealmObject> rows = getTable(object.getClass()).rows();
        synchronized (rows) {
            for (RealmObject row : rows) {
                if (Objects.equals(Table.read(key, row), Table.read(key, object))) {
                    for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
                        for (Field field : c.getDeclaredFields()) {
                            if (!Modifier.isStatic(field.getModifiers())) {
                                field.setAccessible(true);
                                try {
                                    field.set(row, field.get(object));
                                } catch (IllegalAccessException e) {
                                    throw new IllegalStateException(e);
                                }
                            }
                        }
                    }
                    return (E) row;
                }
            }
        }
        return add(object);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        return createObject(clazz, null);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            Field key = primaryKey(clazz);
            if (key != null && primaryKeyValue != null) {
                key.set(object, primaryKeyValue);
            }
            return add(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create a " + clazz.getSimpleName(), e);
        }
    }

    void remove(RealmObject object) {
        checkInTransaction();
        List<RealmObject> rows = getTable(object.getClass()).rows();
        synchronized (rows) {
            rows.remove(object);
        }
        object.realm = null;
    }

    Table getTable(Class<? extends RealmObject> clazz) {
        return transaction.getTable("class_" + clazz.getSimpleName());
    }

    private <E extends RealmObject> E add(E object) {
        List<RealmObject> rows = getTable(object.getClass()).rows();
        synchronized (rows) {
            rows.add(object);
        }
        object.realm = this;
        return object;
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data needs a transaction (beginTransaction)");
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }
}
