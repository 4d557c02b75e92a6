package com.zendeno.core.collection.base.store;

import com.zendeno.core.collection.base.LongCollection;

import java.util.Arrays;

/**
 * Id store on a growing long array. Two stores are equal when they hold the same values in the
 * same order, so stores can serve as map keys.
 */
public class ArrayLongStore extends AbstractLongStore {

    /**
     * Only the first size entries are live; slots past it may hold stale values after removeAt or
     * clear.
     */
    private long[] values;
    private int size;

    public ArrayLongStore() {
        values = new long[10];
    }

    public ArrayLongStore(LongCollection other) {
        values = new long[Math.max(other.size(), 1)];
        addAll(other);
    }

    public long get(int index) {
        if (index >= size) {
            throw new IndexOutOfBoundsException(index + " >= " + size);
        }
        return values[index];
    }

    public long set(int index, long value) {
        long old = get(index);
        values[index] = value;
        return old;
    }

    public void insert(int index, long value) {
        if (index > size) {
            throw new IndexOutOfBoundsException(index + " > " + size);
        }
        if (size == values.length) {
            // Grows by half plus one, so 10 slots become 16 and 1 slot becomes 2. The plus one
            // keeps growth going at small sizes.
            values = Arrays.copyOf(values, size + (size >> 1) + 1);
        }
        // Shifts the tail one slot right to open the index. When index equals size the copy is
        // empty and the value is appended.
        System.arraycopy(values, index, values, index + 1, size - index);
        values[index] = value;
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

    public void clear() {
        // Keeps the capacity. Old values stay in the array but fall outside size.
        size = 0;
    }

    public void trim() {
        // Keeps at least one slot, so the growth step in insert always has a nonzero base.
        values = Arrays.copyOf(values, Math.max(size, 1));
    }

    public long[] toArray() {
        return Arrays.copyOf(values, size);
    }

    public boolean equals(Object other) {
        if (!(other instanceof ArrayLongStore)) {
            return false;
        }
        ArrayLongStore store = (ArrayLongStore) other;
        // Compares only the live ranges, so capacity and stale slots never affect equality.
        return size == store.size && Arrays.equals(values, 0, size, store.values, 0, size);
    }

    public int hashCode() {
        int h = 1;
        for (int i = 0; i < size; i++) {
            // Folds each long the same way Long.hashCode does, so equal stores hash alike.
            h = 31 * h + (int) (values[i] ^ (values[i] >>> 32));
        }
        return h;
    }
}
