package com.zendeno.core.collection.base.map;

/**
 * Cursor over the entries of a long keyed map: next moves to the following entry, key and value
 * read the current one.
 */
public interface ObjectEntryIterator<T> {

    boolean hasNext();

    void next();

    void remove();

    long key();

    T value();

    /**
     * advance, getValue and getKey only forward to next, value and key.
     */
    default void advance() {
        next();
    }

    default T getValue() {
        return value();
    }

    default long getKey() {
        return key();
    }
}
