/*
 * Adapts a raw java.util.Iterator over Long objects to LongIterator, unboxing each element; reset
 * lets one instance be reused for another iterator.
 */
package com.zendeno.core.primitive;

import com.zendeno.core.collection.base.LongIterator;

import java.util.Iterator;

public class IteratorLongCursor implements LongIterator {

    private Iterator iterator;

    public IteratorLongCursor(Iterator iterator) {
        this.iterator = iterator;
    }

    /**
     * Leaves iterator null, so reset must be called before hasNext, next or remove.
     */
    public IteratorLongCursor() {
    }

    public IteratorLongCursor reset(Iterator iterator) {
        this.iterator = iterator;
        return this;
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public long next() {
        return (Long) iterator.next();
    }

    public void remove() {
        iterator.remove();
    }
}
