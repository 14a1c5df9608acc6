// Stand-in for io.realm.internal.Table (Realm 0.87): one class's stored objects, with the columns a generated proxy declares.
package io.realm.internal;

import io.realm.RealmFieldType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * The rows are the stored model objects themselves; a column reads and writes the object's field
 * of the same name.
 */
public class Table {
    static final long NO_PRIMARY_KEY = -2;

    private final String name;
    private final List<Object> rows = new ArrayList<>();
    private final List<String> columnNames = new ArrayList<>();
    private final List<RealmFieldType> columnTypes = new ArrayList<>();
    private final List<Boolean> columnNullable = new ArrayList<>();
    private final Set<Long> searchIndices = new HashSet<>();
    private long primaryKey = NO_PRIMARY_KEY;

    public Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The stored objects, in the order stored; callers lock on the list while they use it. */
    @SuppressWarnings("unchecked")
    public <E> List<E> rows() {
        return (List<E>) rows;
    }

    public long addColumn(RealmFieldType type, String name, boolean nullable) {
        columnNames.add(name);
        columnTypes.add(type);
        columnNullable.add(nullable);
        return columnNames.size() - 1;
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(long column) {
        return columnNames.get((int) column);
    }

    public RealmFieldType getColumnType(long column) {
        return columnTypes.get((int) column);
    }

    /** The column's index, or -1 when there is none of that name. */
    public long getColumnIndex(String name) {
        return columnNames.indexOf(name);
    }

    public boolean isColumnNullable(long column) {
        return columnNullable.get((int) column);
    }

    public void addSearchIndex(long column) {
        searchIndices.add(column);
    }

    public boolean hasSearchIndex(long column) {
        return searchIndices.contains(column);
    }

    /** An empty name leaves the table without a primary key. */
    public void setPrimaryKey(String name) {
        primaryKey = name.isEmpty() ? NO_PRIMARY_KEY : getColumnIndex(name);
    }

    public long getPrimaryKey() {
        return primaryKey;
    }

    /** The index of the first row whose column holds the value, or -1. */
    public long findFirstString(long column, String value) {
        synchronized (rows) {
            for (int i = 0; i < rows.size(); i++) {
                if (Objects.equals(get(i, column), value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public Row getUncheckedRow(long index) {
        return new Row(this, index);
    }

    Object get(long row, long column) {
        Object object = rows.get((int) row);
        return read(field(object.getClass(), getColumnName(column)), object);
    }

    void set(long row, long column, Object value) {
        Object object = rows.get((int) row);
        Field field = field(object.getClass(), getColumnName(column));
        try {
            field.set(object, field.getType() == int.class ? ((Number) value).intValue() : value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no field " + name);
    }
}
