// Stand-in for io.realm.internal.Row (Realm 0.87): one row of a Table, as a generated proxy reads and writes it.
package io.realm.internal;

public class Row {
    private final Table table;
    private final long index;

    Row(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    public Table getTable() {
        return table;
    }

    public long getIndex() {
        return index;
    }

    public String getString(long column) {
        return (String) table.get(index, column);
    }

    public long getLong(long column) {
        return ((Number) table.get(index, column)).longValue();
    }

    public void setString(long column, String value) {
        table.set(index, column, value);
    }

    public void setLong(long column, long value) {
        table.set(index, column, value);
    }

    public void setNull(long column) {
        table.set(index, column, null);
    }
}
