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
@SuppressWarnings("unchecked")
public class ObjectStore {

    private final HashMap<Integer, Object> map = new HashMap<Integer, Object>();

    public Object get(int key) {
        return map.get(key);
    }

    public Object put(int key, Object value) {
        return map.put(key, value);
    }

    public Object remove(int key) {
        return map.remove(key);
    }

    public boolean containsKey(int key) {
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

    public <T> Collection<T> values() {
        return (Collection<T>) new ArrayList<Object>(map.values());
    }

    public IntSet keys() {
        IntSet keys = new IntHashSet();
        for (Integer key : map.keySet()) {
            keys.add(key);
        }
        return keys;
    }

    public ObjectEntry iterator() {
        final Iterator<Map.Entry<Integer, Object>> entries = map.entrySet().iterator();
        return new ObjectEntry() {
            private Map.Entry<Integer, Object> current;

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
