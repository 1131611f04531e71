// Stand-in for Realm Java's RealmResults: the rows a query found, as a list of the stored
// objects, which can be queried, sorted or deleted again.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends ArrayList<E> {
    private final Realm realm;
    private final Class<E> clazz;

    RealmResults(Realm realm, Class<E> clazz, List<E> rows) {
        super(rows);
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, clazz, new ArrayList<Object>(this));
    }

    public RealmResults<E> sort(String fieldName, Sort order) {
        return where().sort(fieldName, order).findAll();
    }

    /**
     * Removes these rows from the Realm; needs a write transaction. Returns whether any were
     * removed.
     */
    public boolean deleteAllFromRealm() {
        realm.remove(this);
        boolean removed = !isEmpty();
        clear();
        return removed;
    }
}
