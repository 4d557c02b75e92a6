package com.zendeno.core.collection.base.set;

import com.zendeno.core.collection.base.IntIterator;
import com.zendeno.core.collection.base.hash.IntHashStrategy;

import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;

/**
 * Open addressing hash set of ints. The table grows by doubling, but by no more than maxGrowth
 * slots at a time once it is large.
 */
public class IntHashSet implements IntSet {

    /**
     * REMOVED marks a deleted slot so that probes continue past it; FREE ends a probe.
     */
    private static final byte FREE = 0, USED = 1, REMOVED = 2;

    private final IntHashStrategy strategy;
    private final double loadFactor;
    private final int maxGrowth;
    private int[] values;
    private byte[] states;
    private int size;
    /**
     * Counts USED and REMOVED slots. Tombstones lengthen probes, so growth is decided on this
     * count, not on size.
     */
    private int occupied;
    private int modCount;

    public IntHashSet() {
        this(IntHashStrategy.DEFAULT, 16, 0.75, Integer.MAX_VALUE);
    }

    public IntHashSet(IntHashStrategy strategy, int capacity, double loadFactor, int maxGrowth) {
        this.strategy = strategy;
        this.loadFactor = loadFactor;
        this.maxGrowth = Math.max(maxGrowth, 16);
        allocate(Math.max(capacity, 8));
    }

    private void allocate(int capacity) {
        values = new int[capacity];
        states = new byte[capacity];
        // A fresh table has no tombstones; rehash resets and recounts anyway.
        occupied = size;
    }

    private int slotOf(int value) {
        int length = values.length;
        int i = (strategy.hash(value) & 0x7fffffff) % length;
        int firstRemoved = -1;
        // Linear probing ends only at a FREE slot, which the occupied limit keeps available while
        // loadFactor is below 1.
        while (states[i] != FREE) {
            if (states[i] == USED && values[i] == value) {
                return i;
            }
            if (states[i] == REMOVED && firstRemoved < 0) {
                firstRemoved = i;
            }
            i = i + 1 == length ? 0 : i + 1;
        }
        // When the value is not found, the result is -slot - 1, preferring the first tombstone so
        // that it gets reused. Slot 0 becomes -1.
        return firstRemoved >= 0 ? -firstRemoved - 1 : -i - 1;
    }

    public boolean add(int value) {
        int slot = slotOf(value);
        if (slot >= 0) {
            return false;
        }
        slot = -slot - 1;
        if (states[slot] == FREE) {
            occupied++;
        }
        values[slot] = value;
        states[slot] = USED;
        size++;
        modCount++;
        // With 8 slots and load factor 0.75, the 7th occupied slot triggers growth to 16.
        if (occupied > values.length * loadFactor) {
            rehash(values.length + Math.min(values.length, maxGrowth));
        }
        return true;
    }

    private void rehash(int capacity) {
        int[] oldValues = values;
        byte[] oldStates = states;
        allocate(capacity);
        // Only USED slots are copied, so tombstones disappear and occupied becomes size.
        occupied = 0;
        for (int i = 0; i < oldValues.length; i++) {
            if (oldStates[i] == USED) {
                int slot = -slotOf(oldValues[i]) - 1;
                values[slot] = oldValues[i];
                states[slot] = USED;
                occupied++;
            }
        }
    }

    public boolean contains(int value) {
        return slotOf(value) >= 0;
    }

    public boolean remove(int value) {
        int slot = slotOf(value);
        if (slot < 0) {
            return false;
        }
        // Leaves a tombstone; occupied stays as it is until the next rehash.
        states[slot] = REMOVED;
        size--;
        modCount++;
        return true;
    }

    public int size() {
        return size;
    }

    public void clear() {
        java.util.Arrays.fill(states, FREE);
        size = 0;
        occupied = 0;
        modCount++;
    }

    public void trim() {
        // This also drops tombstones: 10 values at 0.75 rebuild into 14 slots, if that is smaller.
        int capacity = Math.max(8, (int) (size / loadFactor) + 1);
        if (capacity < values.length) {
            rehash(capacity);
        }
    }

    public IntIterator iterator() {
        return new IntIterator() {
            private int next = advance(0);
            private int last = -1;
            private int expected = modCount;

            private int advance(int from) {
                while (from < states.length && states[from] != USED) {
                    from++;
                }
                return from;
            }

            public boolean hasNext() {
                return next < states.length;
            }

            public int next() {
                if (expected != modCount) {
                    throw new ConcurrentModificationException();
                }
                if (next >= states.length) {
                    throw new NoSuchElementException();
                }
                last = next;
                next = advance(next + 1);
                return values[last];
            }

            public void remove() {
                if (last < 0) {
                    throw new IllegalStateException();
                }
                states[last] = REMOVED;
                size--;
                last = -1;
            }
        };
    }
}
