// Stand-in for io.realm.exceptions.RealmMigrationNeededException (Realm 0.87): a table that does not fit its model.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
    public RealmMigrationNeededException(String path, String message) {
        super(path + ": " + message);
    }
}
