package com.zendeno.core.collection.base.map;

import com.zendeno.core.collection.base.set.IdSet;

import java.util.Collection;

/**
 * Map from long ids, such as class ids, to objects.
 */
public interface ClassLookup<T> {

    T get(long key);

    T put(long key, T value);

    T remove(long key);

    boolean containsKey(long key);

    boolean containsValue(Object value);

    int size();

    void clear();

    Collection<T> values();

    IdSet keySet();

    ObjectEntryIterator<T> entryIterator();

    /**
     * The aliases below only forward to values, get, containsKey or entryIterator, so
     * implementations override those and the aliases follow.
     */
    default Collection<T> getClasses() {
        return values();
    }

    default Collection<T> all() {
        return values();
    }

    default T lookup(long key) {
        return get(key);
    }

    default T getById(long key) {
        return get(key);
    }

    default T findClass(long key) {
        return get(key);
    }

    default boolean contains(long key) {
        return containsKey(key);
    }

    default ObjectEntryIterator<T> iterator() {
        return entryIterator();
    }
}
