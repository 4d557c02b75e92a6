package com.zendeno.core.collection.base.store;

import com.zendeno.core.collection.base.LongCollection;

/**
 * Indexed list of long values.
 */
public interface LongList extends LongCollection {

    long get(int index);

    /**
     * Returns the value that was at the index before.
     */
    long set(int index, long value);

    /**
     * An index equal to the size appends; later values move up by one.
     */
    void insert(int index, long value);

    /**
     * Returns the removed value.
     */
    long removeAt(int index);

    /**
     * Releases spare capacity; the values and their order stay the same.
     */
    void trim();
}
