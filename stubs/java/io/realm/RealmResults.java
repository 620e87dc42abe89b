/*
 * Stand-in for Realm's query results: copies of the matching objects, in insertion order, that
 * can delete their originals inside the realm's open transaction.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final List<E> items;

    RealmResults(Realm realm, List<E> items) {
        this.realm = realm;
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    public void deleteFromRealm(int index) {
        realm.delete(items.remove(index));
    }
}
