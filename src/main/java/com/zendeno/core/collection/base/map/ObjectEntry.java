package com.zendeno.core.collection.base.map;

/**
 * Cursor over the entries of an int keyed object store.
 */
public interface ObjectEntry {

    boolean hasNext();

    void next();

    void remove();

    /**
     * Read key and value only after next has moved to an entry.
     */
    int key();

    Object value();
}
