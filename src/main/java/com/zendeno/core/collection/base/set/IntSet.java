package com.zendeno.core.collection.base.set;

import com.zendeno.core.collection.base.IntIterator;

/**
 * Set of primitive int values.
 */
public interface IntSet {

    boolean add(int value);

    boolean contains(int value);

    boolean remove(int value);

    int size();

    void clear();

    IntIterator iterator();

    /**
     * Shrinks the storage to what the current values need.
     */
    void trim();
}
