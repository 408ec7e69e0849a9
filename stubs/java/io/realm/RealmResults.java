// Stand-in for Realm Java (io.realm.RealmResults): not the real library; a live view of the objects a query finds,
// found again after each committed transaction; its iterator walks a snapshot.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

public class RealmResults<E> extends AbstractList<E> {
    private final Supplier<List<E>> query;
    private List<E> items;
    private int version;

    RealmResults(Supplier<List<E>> query) {
        this.query = query;
        items = query.get();
        version = Realm.commits;
    }

    private List<E> items() {
        if (version != Realm.commits) {
            items = query.get();
            version = Realm.commits;
        }
        return items;
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(this);
    }

    @Override
    public E get(int location) {
        return items().get(location);
    }

    @Override
    public int size() {
        return items().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(items()).iterator();
    }
}
