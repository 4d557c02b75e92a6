/*
 * Maps long keys to objects by passing every operation to an ObjectStore keyed by int. Each key is
 * narrowed with an (int) cast, so keys that share their low 32 bits address the same entry. Entry
 * iteration and the key set are adapted from the store's own entry cursor and key collection.
 */
package com.zendeno.core.primitive;

import com.zendeno.core.collection.base.map.AbstractObjectMap;
import com.zendeno.core.collection.base.map.ObjectEntry;
import com.zendeno.core.collection.base.map.ObjectEntryIterator;
import com.zendeno.core.collection.base.map.ObjectStore;
import com.zendeno.core.collection.base.set.IdSet;

import java.util.Collection;

@SuppressWarnings("unchecked")
public class LongKeyedMap<T> extends AbstractObjectMap<T> {

    private ObjectStore store = new ObjectStore();

    public void clear() {
        store.clear();
    }

    public boolean containsKey(long key) {
        return store.containsKey((int) key);
    }

    public boolean containsValue(Object value) {
        return store.containsValue(value);
    }

    public ObjectEntryIterator<T> entryIterator() {
        // The returned iterator forwards to one ObjectEntry cursor: next only advances it, while
        // key and value read the entry it currently points at.
        final ObjectEntry entry = store.iterator();
        return new ObjectEntryIterator<T>() {
            public boolean hasNext() {
                return entry.hasNext();
            }

            public void next() {
                entry.next();
            }

            public void remove() {
                entry.remove();
            }

            public long key() {
                return entry.key();
            }

            public T value() {
                return (T)entry.value();
            }
        };
    }

    public T get(long key) {
        return (T)store.get((int) key);
    }

    public IdSet keySet() {
        // The store's keys go to LongSet, which keeps the reference it is given rather than
        // copying the elements.
        return new LongSet(store.keys());
    }

    public T put(long key, T value) {
        return (T)store.put((int) key, value);
    }

    public T remove(long key) {
        return (T)store.remove((int) key);
    }

    public int size() {
        return store.size();
    }

    public Collection<T> values() {
        return store.values();
    }
}
