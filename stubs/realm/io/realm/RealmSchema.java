// Stand-in for the schema of an io.realm.Realm (Realm 0.87): the column indices that a generated proxy reads.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;

class RealmSchema {
    private final ImplicitTransaction transaction;

    RealmSchema(ImplicitTransaction transaction) {
        this.transaction = transaction;
    }

    /** Checks the class's table against its generated proxy (io.realm.<Class>RealmProxy) and returns its columns. */
    ColumnInfo getColumnInfo(Class<? extends RealmObject> clazz) {
        try {
            return (ColumnInfo) Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy")
                    .getMethod("validateTable", ImplicitTransaction.class).invoke(null, transaction);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has no usable RealmProxy", e);
        }
    }
}
