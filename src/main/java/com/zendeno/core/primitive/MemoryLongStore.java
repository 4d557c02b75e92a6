/*
 * Keeps values in memory in an ArrayLongList and forwards each call to it. set and insert narrow
 * the value with an (int) cast before storing it, so only the low 32 bits are kept.
 */
package com.zendeno.core.primitive;

import com.zendeno.core.collection.base.store.AbstractLongStore;
import com.zendeno.core.collection.base.store.ArrayLongList;
import com.zendeno.core.collection.base.store.LongList;

public class MemoryLongStore extends AbstractLongStore {

    private LongList map;

    public MemoryLongStore() {
        this.map = new ArrayLongList();
    }

    public long get(int index) {
        return map.get(index);
    }

    public long set(int index, long value) {
        return map.set(index, (int) value);
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    public long removeAt(int index) {
        return map.removeAt(index);
    }

    public void insert(int index, long value) {
        map.insert(index, (int)value);
    }

    public void trim() {
        map.trim();
    }
}
