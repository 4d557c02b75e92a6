/*
 * Presents an IntSet as a set of long values: add, contains and remove narrow each value with an
 * (int) cast, and the iterator widens each int back to long. Constructors either build an
 * IntHashSet or keep the IntSet they are given, so changes through this object reach that set.
 */
package com.zendeno.core.primitive;

import com.zendeno.core.collection.base.IntIterator;
import com.zendeno.core.collection.base.LongCollection;
import com.zendeno.core.collection.base.LongIterator;
import com.zendeno.core.collection.base.hash.IntHashStrategy;
import com.zendeno.core.collection.base.set.AbstractLongSet;
import com.zendeno.core.collection.base.set.IntHashSet;
import com.zendeno.core.collection.base.set.IntSet;

import java.util.Collection;

public class LongSet extends AbstractLongSet {

    private final IntSet set;

    public LongSet() {
        this.set = new IntHashSet();
    }

    public LongSet(IntSet set) {
        this.set = set;
    }

    public LongSet(Collection<Long> collection) {
        // Each Long is unboxed and then narrowed by add; values that become equal after narrowing
        // are stored once.
        this();
        java.util.Iterator<Long> iterator = collection.iterator();
        while (iterator.hasNext()) {
            add(iterator.next());
        }
    }

    public LongSet(LongCollection collection) {
        this();
        addAll(collection);
    }

    public LongSet(int capacity, int maxSize) {
        // The load factor is fixed at 0.75; capacity and maxSize go to IntHashSet unchanged.
        set = new IntHashSet(IntHashStrategy.DEFAULT, capacity, 0.75, maxSize);
    }


    public boolean add(long value) {
        return set.add((int) value);
    }

    public void clear() {
        set.clear();
    }

    public boolean contains(long value) {
        return set.contains((int) value);
    }

    public LongIterator iterator() {
        final IntIterator ints = set.iterator();
        return new LongIterator() {

            public boolean hasNext() {
                return ints.hasNext();
            }

            public long next() {
                // The int is widened to long, so the caller sees the narrowed value that was
                // stored, not the one passed to add.
                return ints.next();
            }

            public void remove() {
                ints.remove();
            }
        };
    }

    public boolean remove(long value) {
        return set.remove((int) value);
    }

    public int size() {
        return set.size();
    }

    public void trim() {
        set.trim();
    }
}
