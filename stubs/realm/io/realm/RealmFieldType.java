// Stand-in for io.realm.RealmFieldType (Realm 0.87): the column types that the generated proxies name.
package io.realm;

public enum RealmFieldType {
    INTEGER,
    STRING
}
