package com.zendeno.core.collection.base.map;

import com.zendeno.core.collection.base.set.IntHashSet;
import com.zendeno.core.collection.base.set.IntSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Int keyed store of objects.
 */
public class ObjectStore<T> extends HashMap<Integer, T> {

    /** A copy of the values: later changes to the store do not show in it. */
    public Collection<T> values() {
        return new ArrayList<T>(super.values());
    }

    /**
     * A copy in an IntHashSet. The inherited keySet stays the live view.
     */
    public IntSet keys() {
        IntSet keys = new IntHashSet();
        for (Integer key : keySet()) {
            keys.add(key);
        }
        return keys;
    }

    public ObjectEntry iterator() {
        // A live cursor: its remove deletes from this store. Other changes to the store during
        // iteration may make the HashMap iterator throw ConcurrentModificationException.
        final Iterator<Map.Entry<Integer, T>> entries = entrySet().iterator();
        return new ObjectEntry() {
            private Map.Entry<Integer, T> current;

            public boolean hasNext() {
                return entries.hasNext();
            }

            public void next() {
                current = entries.next();
            }

            public void remove() {
                entries.remove();
            }

            public int key() {
                return current.getKey();
            }

            public Object value() {
                return current.getValue();
            }
        };
    }
}
