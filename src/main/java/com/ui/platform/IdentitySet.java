package com.ui.platform;

import java.util.AbstractSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A set that tells its elements apart by identity, not by equals.
 */
public class IdentitySet<E> extends AbstractSet<E> {
    /**
     * The values are always TRUE, so a non-null result from put or remove means the element was
     * present.
     */
    private final Map<E, Boolean> map = new IdentityHashMap<E, Boolean>();

    public boolean add(E e) {
        // Two equal but distinct objects are both kept, since the map compares keys with ==.
        return map.put(e, Boolean.TRUE) == null;
    }

    public boolean remove(Object o) {
        return map.remove(o) != null;
    }

    public boolean contains(Object o) {
        return map.containsKey(o);
    }

    public Iterator<E> iterator() {
        return map.keySet().iterator();
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }
}
