/*
 * LongIterator over exactly one value: hasNext is true until next has been called once. reset
 * loads a new value and rearms the cursor, so one instance can be reused.
 */
package com.zendeno.core.primitive;

import com.zendeno.core.collection.base.LongIterator;

public class SingleValueCursor implements LongIterator {

    private long value;

    private boolean consumed;

    public SingleValueCursor(long value) {
        this.value = value;
    }

    /**
     * Without a later reset, this cursor yields the default value 0 once.
     */
    public SingleValueCursor() {
    }

    public SingleValueCursor reset(long value) {
        this.value = value;
        this.consumed = false;
        return this;
    }

    public boolean hasNext() {
        return !consumed;
    }

    public long next() {
        consumed = true;
        return value;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
