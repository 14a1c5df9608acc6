// Stand-in for io.realm.RealmObject (Realm 0.87): the base of the stored model classes.
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject {
    /** The Realm that holds this object, null while it is not stored. */
    protected Realm realm;
    /** The row behind a generated proxy (see io.realm.*RealmProxy); stored plain objects have none. */
    protected Row row;

    /** Takes the object out of its Realm; needs a write transaction there. */
    public void removeFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("Object is not stored in a Realm");
        }
        realm.remove(this);
    }

    public boolean isValid() {
        return realm != null;
    }
}
