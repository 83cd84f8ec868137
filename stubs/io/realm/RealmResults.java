// Stand-in for io.realm (the served library needs an Android-only native library): live results
// that re-run their query against the store on every size() and iterator() call.
package io.realm;

import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmObject> implements Iterable<E> {

    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    public int size() {
        return query.evaluate().size();
    }

    /** Iterates over a snapshot, so rows may be deleted while iterating. */
    @Override
    public Iterator<E> iterator() {
        return query.evaluate().iterator();
    }

    public boolean deleteAllFromRealm() {
        List<E> matches = query.evaluate();
        Realm.remove(query.getModelClass(), matches);
        return !matches.isEmpty();
    }
}
