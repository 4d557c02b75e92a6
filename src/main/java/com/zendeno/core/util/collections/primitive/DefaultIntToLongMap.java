package com.zendeno.core.util.collections.primitive;

import java.util.HashMap;

/**
 * Int to long map for the few entries that need it.
 */
public class DefaultIntToLongMap implements IntToLongMap {

    private final HashMap<Integer, Long> map = new HashMap<Integer, Long>();

    public long get(int key) {
        Long value = map.get(key);
        // A missing key gives 0, so it cannot be told apart from a stored 0.
        return value == null ? 0 : value;
    }

    public void put(int key, long value) {
        map.put(key, value);
    }
}
