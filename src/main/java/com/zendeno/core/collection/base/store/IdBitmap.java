package com.zendeno.core.collection.base.store;

/**
 * Store of object ids as the store factory hands it out: a list that may live in memory or in a
 * file.
 */
public interface IdBitmap extends LongList {

    /**
     * Hands out the stored ids as a plain long array.
     */
    long[] toArray();
}
