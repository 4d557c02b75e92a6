package com.zendeno.core.collection.base.map;

import com.zendeno.core.collection.base.set.ChainedIntSet;
import com.zendeno.core.collection.base.set.IdSet;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Long keyed map that keeps the full 64 bits of each key.
 */
public class HashObjectMap<T> extends AbstractObjectMap<T> {

    /**
     * Boxing the keys keeps all 64 bits. A null value stored under a key reads like an absent key
     * through get; only containsKey tells them apart.
     */
    private final HashMap<Long, T> map = new HashMap<Long, T>();

    public T get(long key) {
        return map.get(key);
    }

    public T put(long key, T value) {
        return map.put(key, value);
    }

    public T remove(long key) {
        return map.remove(key);
    }

    public boolean containsKey(long key) {
        return map.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    public Collection<T> values() {
        return map.values();
    }

    public IdSet keySet() {
        // This is a copy: later changes to the map do not show in the set, and changes to the set
        // do not reach the map.
        return new ChainedIntSet(map.keySet());
    }

    public ObjectEntryIterator<T> entryIterator() {
        final Iterator<Map.Entry<Long, T>> entries = map.entrySet().iterator();
        return new ObjectEntryIterator<T>() {
            private Map.Entry<Long, T> current;

            public boolean hasNext() {
                return entries.hasNext();
            }

            public void next() {
                current = entries.next();
            }

            public void remove() {
                entries.remove();
            }

            public long key() {
                return current.getKey();
            }

            public T value() {
                return current.getValue();
            }
        };
    }
}
