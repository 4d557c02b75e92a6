package com.zendeno.core.collection.base;

/**
 * Iterator over primitive int values.
 */
public interface IntIterator {

    /**
     * Primitive counterpart of java.util.Iterator, so values are not boxed.
     */
    boolean hasNext();

    int next();

    /**
     * Removes the value last returned by next.
     */
    void remove();
}
