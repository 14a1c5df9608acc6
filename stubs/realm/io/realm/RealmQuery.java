// Stand-in for io.realm.RealmQuery (Realm 0.87): a query over the objects of one class in the in-memory store.
package io.realm;

import io.realm.internal.Table;

import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Table table;

    RealmQuery(Realm realm, Table table) {
        this.realm = realm;
        this.table = table;
    }

    /**
     * The first stored object of the class, in the order stored, or null when there is none. Like
     * a query result of the library, it then belongs to the querying Realm, whose transaction its
     * removeFromRealm needs.
     */
    @SuppressWarnings("unchecked")
    public E findFirst() {
        List<RealmObject> rows = table.rows();
        synchronized (rows) {
            if (rows.isEmpty()) {
                return null;
            }
            rows.get(0).realm = realm;
            return (E) rows.get(0);
        }
    }
}
