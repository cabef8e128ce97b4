// A stand-in for Realm's RealmResults, written for this app: a live list that re-reads its
// query's matching objects from the store on each access.
package io.realm;

import java.util.AbstractList;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int index) {
        return query.find().get(index);
    }

    @Override
    public int size() {
        return query.find().size();
    }

    public boolean isValid() {
        return true;
    }

    public boolean deleteAllFromRealm() {
        Realm.checkInTransaction();
        return Realm.objects.removeAll(query.find());
    }
}
