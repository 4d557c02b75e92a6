package com.zendeno.core.collection.base.set;

import com.zendeno.core.collection.base.LongCollection;

/**
 * Set of object ids.
 */
public interface IdBitmap extends LongCollection {

    /**
     * Membership test by value, which AbstractLongSet.equals uses to compare sets.
     */
    boolean contains(long value);

    boolean remove(long value);

    /**
     * Shrinks the storage to what the current values need.
     */
    void trim();
}
