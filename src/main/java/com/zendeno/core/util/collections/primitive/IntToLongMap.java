package com.zendeno.core.util.collections.primitive;

/**
 * Map from int keys to long values; a missing key reads as 0.
 */
public interface IntToLongMap {

    /**
     * A stored 0 and a missing key read the same.
     */
    long get(int key);

    void put(int key, long value);
}
