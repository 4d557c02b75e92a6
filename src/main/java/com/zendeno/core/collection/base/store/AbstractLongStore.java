package com.zendeno.core.collection.base.store;

import com.zendeno.core.collection.base.LongIterator;

import java.util.NoSuchElementException;

/**
 * Base of the id stores. Iteration, appending and copying go through the indexed access that a
 * subclass supplies.
 */
public abstract class AbstractLongStore implements IdBitmap {

    /**
     * Appends through insert, so a subclass without insert makes add, and with it addAll, throw
     * UnsupportedOperationException.
     */
    public boolean add(long value) {
        insert(size(), value);
        return true;
    }

    public void insert(int index, long value) {
        throw new UnsupportedOperationException();
    }

    public long removeAt(int index) {
        throw new UnsupportedOperationException();
    }

    public void clear() {
        // Removing from the end avoids shifting the remaining values.
        while (size() > 0) {
            removeAt(size() - 1);
        }
    }

    public void trim() {
    }

    public long[] toArray() {
        long[] result = new long[size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = get(i);
        }
        return result;
    }

    public LongIterator iterator() {
        return new LongIterator() {
            private int position;

            public boolean hasNext() {
                return position < size();
            }

            public long next() {
                if (position >= size()) {
                    throw new NoSuchElementException();
                }
                return get(position++);
            }

            public void remove() {
                // Steps back so the value shifted into the removed place is not skipped.
                removeAt(--position);
            }
        };
    }
}
