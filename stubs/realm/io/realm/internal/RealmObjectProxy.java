// Stand-in for io.realm.internal.RealmObjectProxy (Realm 0.87): the type of the generated proxies.
package io.realm.internal;

import io.realm.RealmObject;

public interface RealmObjectProxy {
    /** A detached copy made by a proxy's createDetachedCopy, with the least depth it was reached at. */
    class CacheData<E extends RealmObject> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
