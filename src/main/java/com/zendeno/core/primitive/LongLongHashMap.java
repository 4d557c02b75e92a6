/*
 * Hash map from primitive long keys to primitive long values, built as an array of buckets that
 * each hold a singly linked chain of HashEntry nodes. A key's bucket is its folded hash with the
 * sign bit cleared, modulo the table length. Once count reaches threshold, put grows the table to
 * 2n+1 buckets and relinks every node. modCount changes on structural edits and is checked by
 * HashIterator. The key, value and entry views all use that iterator, so they stay backed by the
 * map. A missing key reads as 0L.
 */
package com.zendeno.core.primitive;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

public class LongLongHashMap {

    /**
     * Number of entries; each of the three views reports it as its size.
     */
    private transient int count;
    private transient HashEntry table[];
    /**
     * Entry count at which the next new key triggers rehash; it is set to (int)(capacity *
     * fillRatio) by the constructor and by rehash.
     */
    private int threshold;

    private float fillRatio;

    /**
     * Changes when a new key is inserted and on removal, rehash and clear, but not when put only
     * replaces a value; iterators compare it to fail fast.
     */
    private transient int modCount = 0;

    /**
     * Each view is built on first request and cached; it reads the map's current fields on every
     * call.
     */
    private transient Set keySetView = null;
    private transient Set entrySetView = null;
    private transient Collection valuesView = null;

    private static final int KEYS = 0;
    private static final int VALUES = 1;
    private static final int ENTRIES = 2;

    /**
     * Shared stateless iterator handed out whenever the map is empty.
     */
    private static EmptyIterator EMPTY_ITERATOR = new EmptyIterator();

    public LongLongHashMap(int initialCapacity, float loadFactor) {
        if (initialCapacity < 0) {
            throw new IllegalArgumentException("Illegal Initial Capacity: " +
                                               initialCapacity);
        }
        if (loadFactor <= 0 || Float.isNaN(loadFactor)) {
            throw new IllegalArgumentException("Illegal Load factor: " +
                                               loadFactor);
        }

        // A zero-length table would make every modulo divide by zero, so the capacity is raised to
        // 1.
        if (initialCapacity == 0) {
            initialCapacity = 1;
        }
        fillRatio = loadFactor;
        table = new HashEntry[initialCapacity];
        // With the defaults, 11 * 0.75 = 8.25, which truncates to a threshold of 8.
        threshold = (int)(initialCapacity * loadFactor);
    }

    public LongLongHashMap(int initialCapacity) {
        this(initialCapacity, 0.75f);
    }

    public LongLongHashMap() {
        this(11, 0.75f);
    }

    public int size() {
        return count;
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public boolean containsValue(long value) {
        HashEntry tab[] = table;

        // Values are not hashed, so this scans every bucket and every chain.
        for (int i = tab.length; i-- > 0;) {
            for (HashEntry e = tab[i]; e != null; e = e.next) {
                if (value == e.value) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean containsKey(long key) {
        HashEntry tab[] = table;
        int hash = hash(key);
        // Masking clears the sign bit so the remainder is never negative; e.g. hash -5 becomes
        // 2147483643, and 2147483643 % 11 = 8.
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (HashEntry e = tab[index]; e != null; e = e.next) {
            // The cached hash is compared first as a cheap filter, because distinct keys can share
            // a hash.
            if ((e.hash == hash) && (key == e.key)) {
                return true;
            }
        }
        return false;
    }

    public long get(long key) {
        HashEntry tab[] = table;
        int hash = hash(key);
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (HashEntry e = tab[index]; e != null; e = e.next) {
            if ((e.hash == hash) && (key == e.key)) {
                return e.value;
            }
        }
        // A stored zero also returns 0L, so only containsKey can tell an absent key from a zero
        // value.
        return 0L;
    }

    private void rehash() {
        int oldCapacity = table.length;
        HashEntry oldTable[] = table;

        // Capacity grows as 2n+1, e.g. 11, 23, 47, so it stays odd.
        int newCapacity = oldCapacity * 2 + 1;
        HashEntry newTable[] = new HashEntry[newCapacity];

        // Every live iterator fails on its next call to next or remove, since its table snapshot
        // no longer matches.
        modCount++;
        threshold = (int)(newCapacity * fillRatio);
        table = newTable;

        HashEntry old;
        for (int i = oldCapacity; i-- > 0;) {
            for (old = oldTable[i]; old != null; ) {
                HashEntry e = old;
                old = old.next;

                // The stored hash is reused, and each node is pushed onto the head of its new
                // bucket, so chain order can be reversed.
                int index = (e.hash & 0x7FFFFFFF) % newCapacity;
                e.next = newTable[index];
                newTable[index] = e;
            }
        }
    }

    public long put(long key, long value) {
        HashEntry tab[] = table;
        long old;
        int index = 0;
        int oldCapacity = 0;
        HashEntry e = null;
        int hash = hash(key);
        index = (hash & 0x7FFFFFFF) % tab.length;

        // An existing key only has its value replaced; modCount stays the same, so open iterators
        // keep working.
        for (e = tab[index]; e != null; e = e.next) {
            if ((e.hash == hash) && (key == e.key)) {
                old = e.value;
                e.value = value;
                return old;
            }
        }

        modCount++;
        // Growth is checked before insertion: with the defaults, the 9th distinct key sees count 8
        // >= 8 and rehashes to 23 buckets with threshold 17.
        if (count >= threshold) {

            rehash();

            tab = table;
            // The index must be recomputed because the table length changed.
            index = (hash & 0x7FFFFFFF) % tab.length;
        }

        // New nodes go at the head of the chain, so insertion costs no walk beyond the duplicate
        // check above.
        e = new HashEntry(hash, key, value, tab[index]);
        tab[index] = e;
        count++;
        // A new key returns 0L, the same as replacing a stored 0L value.
        return 0L;
    }

    public long remove(long key) {
        HashEntry tab[] = table;
        int hash = hash(key);
        int index = (hash & 0x7FFFFFFF) % tab.length;
        HashEntry e = tab[index];
        for (HashEntry prev = null; e != null; prev = e, e = e.next) {
            if ((e.hash == hash) && (key == e.key)) {
                modCount++;
                if (prev != null) {
                    prev.next = e.next;
                } else {
                    tab[index] = e.next;
                }

                count--;
                long old = e.value;
                // The unlinked node's value is zeroed; the old value is returned, or 0L when the
                // key was absent.
                e.value = 0L;
                return old;
            }
        }
        return 0L;
    }

    public void clear() {
        HashEntry tab[] = table;
        modCount++;
        // Buckets are emptied in place; capacity and threshold keep their grown values.
        for (int index = tab.length; --index >= 0; ) {
            tab[index] = null;
        }
        count = 0;
    }

    public Set keySet() {
        if (keySetView == null) {
            keySetView = new AbstractSet() {

                public Iterator iterator() {
                    return newIterator(KEYS);
                }

                public int size() {
                    return count;
                }

                public boolean contains(Object o) {
                    // Only Long arguments are accepted; anything else, including null, throws
                    // UnsupportedOperationException.
                    if (o instanceof Long) {
                        return containsKey((Long) o);
                    } else {
                        throw new UnsupportedOperationException();
                    }
                }

                public boolean remove(Object o) {
                    if (o instanceof Long) {
                        // The map's remove returns 0L both on a miss and for a stored zero, so the
                        // change in count decides the result.
                        int oldCount = count;
                        LongLongHashMap.this.remove((Long) o);
                        return count != oldCount;
                    } else {
                        throw new UnsupportedOperationException();
                    }
                }

                public void clear() {
                    LongLongHashMap.this.clear();
                }
            };
        }
        return keySetView;
    }

    public Collection values() {
        if (valuesView == null) {
            valuesView = new AbstractCollection() {
                public Iterator iterator() {
                    return newIterator(VALUES);
                }

                public int size() {
                    return count;
                }

                // Takes a primitive long and forwards to the map; contains(Object) is inherited
                // from AbstractCollection and scans the iterator.
                public boolean containsValue(long value) {
                    return LongLongHashMap.this.containsValue(value);
                }

                public void clear() {
                    LongLongHashMap.this.clear();
                }
            };
        }
        return valuesView;
    }

    public Set entrySet() {
        if (entrySetView == null) {
            entrySetView = new AbstractSet() {

                public Iterator iterator() {
                    return newIterator(ENTRIES);
                }

                public boolean contains(Object o) {
                    // An entry matches only when a node in the key's bucket has both the same key
                    // and the same value.
                    if (!(o instanceof HashEntry)) {
                        return false;
                    }
                    HashEntry entry = (HashEntry)o;
                    long key = entry.getKey();
                    HashEntry tab[] = table;
                    int hash = hash(key);
                    int index = (hash & 0x7FFFFFFF) % tab.length;

                    for (HashEntry e = tab[index]; e != null; e = e.next) {
                        if (e.hash == hash && e.equals(entry)) {
                            return true;
                        }
                    }
                    return false;
                }

                // Unlinks a node only if both its key and its value match the given entry; a node
                // with the same key but another value stays.
                public boolean remove(Object o) {
                    if (!(o instanceof HashEntry)) {
                        return false;
                    }
                    HashEntry entry = (HashEntry)o;
                    long key = entry.getKey();
                    HashEntry tab[] = table;
                    int hash = hash(key);
                    int index = (hash & 0x7FFFFFFF) % tab.length;

                    HashEntry e = tab[index];
                    for (HashEntry prev = null; e != null; prev = e, e = e.next) {
                        if (e.hash == hash && e.equals(entry)) {
                            modCount++;
                            if (prev != null) {
                                prev.next = e.next;
                            } else {
                                tab[index] = e.next;
                            }

                            count--;
                            e.value = 0L;
                            return true;
                        }
                    }
                    return false;
                }

                public int size() {
                    return count;
                }

                public void clear() {
                    LongLongHashMap.this.clear();
                }
            };
        }
        return entrySetView;
    }

    private Iterator newIterator(int type) {
        // An empty map yields the shared iterator without taking a table snapshot.
        if (count == 0) {
            return EMPTY_ITERATOR;
        } else {
            return new HashIterator(type);
        }
    }

    int capacity() {
        return table.length;
    }

    float loadFactor() {
        return fillRatio;
    }

    private static int hash(long key) {
        // Folds the high 32 bits into the low ones; >> is arithmetic, so a negative key brings in
        // ones. Example: keys 1 and 1L << 32 both hash to 1, and the key comparison tells them
        // apart.
        return (int)(key ^ (key >> 32));
    }

    private static class HashEntry {
        int hash;
        long key;
        long value;
        HashEntry next;

        HashEntry(int hash, long k, long v, HashEntry next) {
            this.hash = hash;
            this.key = k;
            this.value = v;
            this.next = next;
        }

        /**
         * Clones the rest of the chain recursively, so the copy shares no nodes with the original.
         */
        protected Object clone() {
            return new HashEntry(hash, key, value,
                                 (next == null ? null : (HashEntry)next.clone()));
        }

        public long getKey() {
            return key;
        }

        public long getValue() {
            return value;
        }

        public long setValue(long value) {
            long oldValue = this.value;
            this.value = value;
            return oldValue;
        }

        public boolean equals(Object o) {
            if (!(o instanceof HashEntry)) {
                return false;
            }
            HashEntry e = (HashEntry)o;
            // Equality needs both key and value, which fits hashCode mixing the key hash with the
            // value hash.
            return (key == e.getKey()) && (value == e.getValue());
        }

        public int hashCode() {
            return hash ^ LongLongHashMap.hash(value);
        }

        public String toString() {
            return key + "=" + value;
        }
    }

    private class HashIterator implements Iterator {
        /**
         * The table reference is taken once; next and remove throw as soon as modCount changes,
         * e.g. after a rehash.
         */
        HashEntry table[] = LongLongHashMap.this.table;
        /**
         * Buckets are visited from the highest index down to 0.
         */
        int index = table.length;
        HashEntry nextEntry = null;
        HashEntry lastEntry = null;
        int mode;

        private int expectedModCount = modCount;

        HashIterator(int mode) {
            this.mode = mode;
        }

        /**
         * Advances to the next non-empty bucket and caches that node so repeated calls scan no
         * further; it does not check modCount.
         */
        public boolean hasNext() {
            HashEntry e = nextEntry;
            int i = index;
            HashEntry t[] = table;
            while (e == null && i > 0) {
                e = t[--i];
            }
            nextEntry = e;
            index = i;
            return e != null;
        }

        public Object next() {
            if (modCount != expectedModCount) {
                throw new ConcurrentModificationException();
            }
            HashEntry e = nextEntry;
            int i = index;
            HashEntry t[] = table;
            while (e == null && i > 0) {
                e = t[--i];
            }
            nextEntry = e;
            index = i;
            if (e != null) {
                HashEntry entry = lastEntry = nextEntry;
                nextEntry = entry.next;
                // Keys and values are boxed into Long; in ENTRIES mode the node itself is
                // returned, so setValue on it writes straight into the map.
                return mode == KEYS ? new Long(entry.key)
                       : (mode == VALUES ? new Long(entry.value) : entry);
            }
            throw new NoSuchElementException();
        }

        public void remove() {
            if (lastEntry == null) {
                throw new IllegalStateException();
            }

            if (modCount != expectedModCount) {
                throw new ConcurrentModificationException();
            }
            HashEntry tab[] = LongLongHashMap.this.table;
            // The bucket is located in the current table; the modCount check above rules out a
            // rehash since the snapshot was taken.
            int index = (lastEntry.hash & 0x7FFFFFFF) % tab.length;

            HashEntry e = tab[index];
            for (HashEntry prev = null; e != null; prev = e, e = e.next) {
                if (e == lastEntry) {
                    modCount++;
                    // Both counters move together, so this iterator keeps working while any other
                    // open iterator fails.
                    expectedModCount++;
                    if (prev == null) {
                        tab[index] = e.next;
                    } else {
                        prev.next = e.next;
                    }

                    count--;
                    // Clearing lastEntry makes a second remove without a call to next throw
                    // IllegalStateException.
                    lastEntry = null;
                    return;
                }
            }
            // Reached when lastEntry is no longer found in its bucket.
            throw new ConcurrentModificationException();
        }
    }

    private static class EmptyIterator implements Iterator {

        EmptyIterator() {
        }

        public boolean hasNext() {
            return false;
        }

        public Object next() {
            throw new NoSuchElementException();
        }

        public void remove() {
            // No element has ever been returned, so remove can never succeed here.
            throw new IllegalStateException();
        }
    }


}
