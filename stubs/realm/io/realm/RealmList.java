// Stand-in for io.realm.RealmList (Realm 0.87): the list type of the models' to-many fields, a plain list here.
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmObject> extends ArrayList<E> {
}
