package com.zendeno.core.collection.base.set;

import com.zendeno.core.collection.base.LongCollection;
import com.zendeno.core.collection.base.LongIterator;
import com.zendeno.core.collection.base.hash.ChainedHashStrategy;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;

/**
 * Hash set of full 64 bit ids with chained buckets kept in arrays. The table doubles, but grows by
 * no more than maxGrowth buckets at a time once it is large.
 */
public class ChainedIntSet extends AbstractLongSet {

    private final ChainedHashStrategy strategy;
    private final double loadFactor;
    private final int maxGrowth;
    /**
     * Indices are stored plus one, so the zero a new int array holds already means empty.
     */
    private int[] buckets;     // first entry + 1 of each chain, 0 for an empty chain
    private long[] values;
    private int[] next;        // next entry + 1 in the chain
    private int used;          // entries handed out, including freed ones
    /**
     * Removed entries are chained through next and reused first. used only grows when this list is
     * empty.
     */
    private int free;          // first freed entry + 1
    private int size;
    private int modCount;

    public ChainedIntSet() {
        this(ChainedHashStrategy.DEFAULT, 16, 0.75, Integer.MAX_VALUE);
    }

    public ChainedIntSet(int capacity) {
        this(ChainedHashStrategy.DEFAULT, capacity, 0.75, Integer.MAX_VALUE);
    }

    public ChainedIntSet(ChainedHashStrategy strategy, int capacity, double loadFactor, int maxGrowth) {
        this.strategy = strategy;
        this.loadFactor = loadFactor;
        // A capacity of at least 8 keeps the modulo in bucketOf away from zero and makes every
        // growth step positive.
        this.maxGrowth = Math.max(maxGrowth, 16);
        capacity = Math.max(capacity, 8);
        buckets = new int[capacity];
        values = new long[capacity];
        next = new int[capacity];
    }

    public ChainedIntSet(Collection<Long> collection) {
        this();
        for (Long value : collection) {
            add(value);
        }
    }

    public ChainedIntSet(LongCollection collection) {
        this();
        addAll(collection);
    }

    private int bucketOf(long value, int length) {
        return (strategy.hash(value) & 0x7fffffff) % length;
    }

    public boolean add(long value) {
        int bucket = bucketOf(value, buckets.length);
        for (int e = buckets[bucket]; e != 0; e = next[e - 1]) {
            if (values[e - 1] == value) {
                return false;
            }
        }
        int entry;
        if (free != 0) {
            entry = free - 1;
            free = next[entry];
        } else {
            if (used == values.length) {
                // The entry arrays grow on their own: 16 becomes 32, and with maxGrowth 1000, 4096
                // becomes 5096.
                int capacity = values.length + Math.min(values.length, maxGrowth);
                values = java.util.Arrays.copyOf(values, capacity);
                next = java.util.Arrays.copyOf(next, capacity);
            }
            entry = used++;
        }
        values[entry] = value;
        next[entry] = buckets[bucket];
        buckets[bucket] = entry + 1;
        size++;
        modCount++;
        // With 16 buckets and load factor 0.75, the 13th value triggers a rehash to 32 buckets.
        if (size > buckets.length * loadFactor) {
            rehash(buckets.length + Math.min(buckets.length, maxGrowth));
        }
        return true;
    }

    /**
     * Relinks entries into a new bucket table. values and next keep their positions, so free and
     * used stay valid.
     */
    private void rehash(int capacity) {
        int[] oldBuckets = buckets;
        buckets = new int[capacity];
        for (int b = 0; b < oldBuckets.length; b++) {
            int e = oldBuckets[b];
            while (e != 0) {
                int following = next[e - 1];
                int bucket = bucketOf(values[e - 1], capacity);
                next[e - 1] = buckets[bucket];
                buckets[bucket] = e;
                e = following;
            }
        }
    }

    public boolean contains(long value) {
        for (int e = buckets[bucketOf(value, buckets.length)]; e != 0; e = next[e - 1]) {
            if (values[e - 1] == value) {
                return true;
            }
        }
        return false;
    }

    public boolean remove(long value) {
        int bucket = bucketOf(value, buckets.length);
        int previous = 0;
        for (int e = buckets[bucket]; e != 0; previous = e, e = next[e - 1]) {
            if (values[e - 1] == value) {
                if (previous == 0) {
                    buckets[bucket] = next[e - 1];
                } else {
                    next[previous - 1] = next[e - 1];
                }
                next[e - 1] = free;
                free = e;
                size--;
                modCount++;
                return true;
            }
        }
        return false;
    }

    public int size() {
        return size;
    }

    public void clear() {
        // Only the buckets are emptied. The old entries become unreachable and are overwritten as
        // used grows again.
        java.util.Arrays.fill(buckets, 0);
        used = 0;
        free = 0;
        size = 0;
        modCount++;
    }

    public void trim() {
        // Shrinks only the bucket table; the entry arrays keep their length.
        int capacity = Math.max(8, (int) (size / loadFactor) + 1);
        if (capacity < buckets.length) {
            rehash(capacity);
        }
    }

    public LongIterator iterator() {
        return new LongIterator() {
            private int bucket = -1;
            private int entry = 0;
            private long last;
            private boolean canRemove;
            // add, remove and clear bump modCount, so a change made outside this iterator makes
            // next throw.
            private int expected = modCount;

            {
                advance();
            }

            private void advance() {
                if (entry != 0) {
                    entry = next[entry - 1];
                }
                while (entry == 0 && ++bucket < buckets.length) {
                    entry = buckets[bucket];
                }
            }

            public boolean hasNext() {
                return entry != 0;
            }

            public long next() {
                if (expected != modCount) {
                    throw new ConcurrentModificationException();
                }
                if (entry == 0) {
                    throw new NoSuchElementException();
                }
                last = values[entry - 1];
                // The position moves past the value before it is returned, so removing that value
                // through remove does not lose the place.
                advance();
                canRemove = true;
                return last;
            }

            public void remove() {
                if (!canRemove) {
                    throw new IllegalStateException();
                }
                canRemove = false;
                ChainedIntSet.this.remove(last);
                expected = modCount;
            }
        };
    }
}
