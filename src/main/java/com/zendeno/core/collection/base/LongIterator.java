package com.zendeno.core.collection.base;

/**
 * Iterator over primitive long values.
 */
public interface LongIterator {

    /**
     * Primitive counterpart of java.util.Iterator, so values are not boxed.
     */
    boolean hasNext();

    long next();

    /**
     * Removes the value last returned by next.
     */
    void remove();
}
