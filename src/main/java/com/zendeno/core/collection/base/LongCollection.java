package com.zendeno.core.collection.base;

/**
 * Collection of primitive long values, the common base of the id sets and the id stores.
 */
public interface LongCollection {

    boolean add(long value);

    LongIterator iterator();

    int size();

    void clear();

    default boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Adds every value of the other collection in its iteration order.
     */
    default boolean addAll(LongCollection other) {
        // True when any single add reported a change. Stores always report one, so only an empty
        // source gives false there.
        boolean changed = false;
        for (LongIterator it = other.iterator(); it.hasNext(); ) {
            changed |= add(it.next());
        }
        return changed;
    }
}
