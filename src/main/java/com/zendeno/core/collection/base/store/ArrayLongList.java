package com.zendeno.core.collection.base.store;

import com.zendeno.core.collection.base.LongIterator;

import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * List on a growing int array: values are kept as int, so only their low 32 bits are stored.
 */
public class ArrayLongList implements LongList {

    private int[] values = new int[10];
    private int size;

    public long get(int index) {
        if (index >= size) {
            throw new IndexOutOfBoundsException(index + " >= " + size);
        }
        // Widened from int with sign extension: storing 4294967295 reads back as -1, and
        // 4294967301 reads back as 5.
        return values[index];
    }

    public long set(int index, long value) {
        long old = get(index);
        values[index] = (int) value;
        return old;
    }

    public boolean add(long value) {
        insert(size, value);
        return true;
    }

    public void insert(int index, long value) {
        if (index > size) {
            throw new IndexOutOfBoundsException(index + " > " + size);
        }
        if (size == values.length) {
            // Grows by half plus one: 10, 16, 25.
            values = Arrays.copyOf(values, size + (size >> 1) + 1);
        }
        // Shifts the tail right; an index equal to size appends.
        System.arraycopy(values, index, values, index + 1, size - index);
        values[index] = (int) value;
        size++;
    }

    public long removeAt(int index) {
        long old = get(index);
        System.arraycopy(values, index + 1, values, index, size - index - 1);
        size--;
        return old;
    }

    public int size() {
        return size;
    }

    /**
     * Keeps the array; the old slots are overwritten by later adds.
     */
    public void clear() {
        size = 0;
    }

    public void trim() {
        values = Arrays.copyOf(values, Math.max(size, 1));
    }

    /**
     * Returns the stored ints, not longs, copied up to size.
     */
    public int[] toArray() {
        return Arrays.copyOf(values, size);
    }

    public LongIterator iterator() {
        return new LongIterator() {
            private int position;

            public boolean hasNext() {
                return position < size;
            }

            public long next() {
                if (position >= size) {
                    throw new NoSuchElementException();
                }
                return values[position++];
            }

            public void remove() {
                // Steps back so the shifted next value is not skipped.
                removeAt(--position);
            }
        };
    }
}
