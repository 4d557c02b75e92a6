/*
 * A set that holds its elements through weak references, so an element the garbage collector
 * clears drops out of the set. Entries sit in chained hash buckets. They are also linked in an
 * insertion chain, newest first starting from the tail field, and the iterator walks that chain.
 * Nulls are not stored but counted in nullCount, and they come first when iterating. Cleared
 * entries reach a ReferenceQueue; purgeQueue unlinks them and lowers size, and size, findEntry and
 * the iterator's next each call it first. modCount lets iterators fail fast after add, remove or
 * clear. Serialization writes the elements as an array and rebuilds the set by adding them again.
 */
package com.ui.platform;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class WeakHashSet<E> extends AbstractSet<E> implements Cloneable, Serializable {

    static final long serialVersionUID = 3062376055928236721L;

    /**
     * Bucket heads. Each entry's hash field is its index in this array, so the array length must
     * not change while entries exist.
     */
    private transient WeakEntry<E>[] buckets;
    /**
     * Stored entries plus null occurrences. Cleared entries are subtracted only when purgeQueue
     * polls them.
     */
    private int size;
    private long modCount;
    private float loadFactor;
    /**
     * Every entry is registered with this queue, so cleared entries can be found and unlinked. The
     * field is transient and is recreated when the set is read back.
     */
    private transient ReferenceQueue<E> queue;
    /**
     * One count per add(null), so null behaves as an element that can be added more than once.
     */
    private long nullCount;
    /**
     * The most recently linked entry, which has no predecessor. Each new entry takes the old tail
     * as its successor, so following successors goes from newest to oldest.
     */
    private transient WeakEntry<E> tail;

    /**
     * One element: a weak reference that sits in two doubly linked lists at once, its bucket chain
     * and the set-wide insertion chain, so unlink can remove it from both in constant time.
     */
    private static class WeakEntry<E> extends WeakReference<E> {

        WeakEntry(WeakHashSet<E> owner, E referent, ReferenceQueue<E> queue, WeakEntry<E> nextInBucket,
                  WeakEntry<E> successor) {
            // Registering with the queue makes the entry appear there after its referent is
            // cleared.
            super(referent, queue);
            this.owner = owner;
            this.nextInBucket = nextInBucket;
            this.prevInBucket = null;
            // Puts itself in front of the current bucket chain; the caller then stores it as the
            // bucket head.
            if (nextInBucket != null)
                nextInBucket.prevInBucket = this;
            // hash is the bucket index computed against owner's current array, not the element's
            // hashCode.
            if (referent != null)
                hash = owner.indexFor(referent);
            else
                hash = 0;
            setSuccessor(successor);
        }

        private static <E> WeakEntry<E>[] newArray(int size) {
            //noinspection unchecked
            return new WeakEntry[size];
        }

        void setSuccessor(WeakEntry<E> successor) {
            this.successor = successor;
            if (successor != null)
                successor.predecessor = this;
        }

        /**
         * Detaches the entry from both chains. An entry without a predecessor is the tail, so the
         * tail moves on to its successor.
         */
        void unlink() {
            if (prevInBucket != null)
                prevInBucket.nextInBucket = nextInBucket;
            if (nextInBucket != null)
                nextInBucket.prevInBucket = prevInBucket;
            if (successor != null)
                successor.predecessor = predecessor;
            if (predecessor != null)
                predecessor.successor = successor;
            else
                owner.tail = successor;
            // Only the bucket head is stored in the array, so removing the head makes the next
            // entry the head.
            if (owner.buckets[hash] == this)
                owner.buckets[hash] = nextInBucket;
            prevInBucket = null;
            nextInBucket = null;
            successor = null;
            predecessor = null;
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            // A cleared entry equals nothing, so findEntry passes over cleared entries that are
            // not yet purged.
            E referent = get();
            if (referent == null)
                return false;
            return referent.equals(obj);
        }

        private WeakHashSet<E> owner;
        private WeakEntry<E> prevInBucket;
        private WeakEntry<E> nextInBucket;

        private final int hash;

        private WeakEntry<E> successor;
        private WeakEntry<E> predecessor;

        /**
         * Copies this entry and the rest of its bucket chain, registering each copy with queue2 and
         * leaving out cleared entries; successor links are left to the caller.
         */
        public WeakEntry<E> copy(ReferenceQueue<E> queue2) {
            // Copies the rest of the chain first and then puts this entry in front, which keeps
            // the chain order. The recursion depth equals the chain length.
            WeakEntry<E> rest = nextInBucket != null ? nextInBucket.copy(queue2) : null;
            E referent = get();
            return referent == null ? rest : new WeakEntry<E>(owner, referent, queue2, rest, null);
        }
    }

    public WeakHashSet() {
        this(11, 0.75F);
    }

    public WeakHashSet(Collection<? extends E> c) {
        this();
        addAll(c);
    }

    public WeakHashSet(int size) {
        this(size, 0.75F);
    }

    public WeakHashSet(int size, float loadFactor) {
        // Rejects a size or load factor of zero or less; size becomes the number of buckets.
        if (size <= 0 || loadFactor <= 0)
            throw new IllegalArgumentException();
        this.size = 0;
        this.modCount = 0;
        this.loadFactor = loadFactor;
        nullCount = 0;
        queue = new ReferenceQueue<E>();
        buckets = WeakEntry.newArray(size);
        tail = null;
    }

    @Override
    public boolean add(E obj) {
        // Each add(null) counts one more null and returns true, even when nulls are already
        // present.
        if (obj == null) {
            size++;
            nullCount++;
            modCount++;
            return true;
        }
        // findEntry also purges cleared entries, so size is current before it is raised.
        if (findEntry(obj) != null)
            return false;

        modCount++;
        size++;
        int index = indexFor(obj);
        WeakEntry<E> firstInBucket = buckets[index];
        // The new entry becomes both its bucket's head and the new tail of the insertion chain.
        buckets[index] = new WeakEntry<E>(this, obj, queue, firstInBucket, tail);
        tail = buckets[index];
        return true;
    }

    @Override
    public void clear() {
        for (int i = 0; i < buckets.length; i++)
            buckets[i] = null;
        nullCount = 0;
        modCount++;
        size = 0;
        tail = null;
        // With a new queue, entries from before the clear are never polled once they are cleared,
        // so they can't lower the new size.
        queue = new ReferenceQueue<E>();
    }

    @Override
    public Object clone() {
        // One bucket is enough here only to create the queue. The array is replaced below by one
        // of the source's length, so bucket indices computed against the source's array stay
        // correct.
        WeakHashSet<E> copy = new WeakHashSet<E>(1, loadFactor);
        // size starts at the null count, and the loop adds one per copied entry. copy() leaves out
        // cleared entries, so those are not counted.
        copy.size = (int) nullCount;
        copy.nullCount = nullCount;
        WeakEntry[] source = buckets;
        copy.buckets = WeakEntry.newArray(source.length);
        for (int i = 0; i < copy.buckets.length; i++) {
            // The copies are registered with copy.queue, so when a referent is collected the
            // clone's size goes down, not the source's.
            copy.buckets[i] = source[i] == null ? null : source[i].copy(copy.queue);
            WeakEntry<E> entry = copy.buckets[i];
            while (entry != null) {
                // The copies were built with the source as owner; switching the owner makes unlink
                // update the clone's tail and buckets.
                entry.owner = copy;
                copy.size++;
                // Links each copy into the clone's insertion chain, so the clone iterates in
                // bucket order, not in the source's insertion order.
                entry.setSuccessor(copy.tail);
                copy.tail = entry;
                entry = entry.nextInBucket;
            }
        }
        return copy;
    }

    @Override
    public boolean contains(Object obj) {
        if (obj == null)
            return nullCount > 0;
        else
            return findEntry(obj) != null;
    }

    @Override
    public boolean isEmpty() {
        return nullCount == 0 && size() == 0;
    }

    @Override
    public Iterator<E> iterator() {
        return new WeakIterator();
    }

    @Override
    public boolean remove(Object obj) {
        if (obj == null) {
            // Removes one null occurrence, if there is any.
            if (nullCount > 0) {
                nullCount--;
                modCount++;
                size--;
            }
            return true;
        }

        WeakEntry<E> entry = findEntry(obj);
        if (entry != null) {
            modCount++;
            size--;
            // unlink repairs both chains and the bucket head, so the entry disappears from lookups
            // and from iteration.
            entry.unlink();
            return true;
        } else
            return false;
    }

    @Override
    public int size() {
        // Purging first subtracts the entries the queue has reported as cleared. Referents that
        // are cleared but not yet queued are still counted.
        purgeQueue();
        return size;
    }

    @Override
    public <T> T[] toArray(T[] a) {
        // Filled through the iterator, so nulls come first and cleared elements are left out.
        ArrayList<E> list = new ArrayList<E>(a.length);
        for (E e : this)
            list.add(e);
        return list.toArray(a);
    }

    @Override
    public Object[] toArray() {
        ArrayList<E> list = new ArrayList<E>();
        for (E e : this)
            list.add(e);
        return list.toArray();
    }

    @Override
    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("[");
        for (Iterator iter = iterator(); iter.hasNext(); ) {
            b.append(iter.next());
            if (iter.hasNext())
                b.append(", ");
        }
        b.append("]");
        return b.toString();
    }

    private void purgeQueue() {
        while (true) {
            // Only WeakEntry objects are registered with this queue, so the cast holds. poll
            // doesn't block and returns null once the queue is empty.
            WeakEntry<E> ref = WeakEntry.class.cast(queue.poll());
            if (ref == null)
                break;
            ref.unlink();
            size--;
        }
    }

    private long getModCount() {
        return modCount;
    }

    private int indexFor(Object obj) {
        // Masking the sign bit keeps the index non-negative. A hashCode of -7 gives 2147483641,
        // which with 11 buckets lands in bucket 6.
        return (obj.hashCode() & 0x7fffffff) % buckets.length;
    }

    private WeakEntry findEntry(Object obj) {
        purgeQueue();
        int index = indexFor(obj);
        WeakEntry current = buckets[index];
        if (current == null)
            return null;
        // Matching uses WeakEntry.equals, that is referent.equals(obj). Equal elements therefore
        // have to share a hashCode in order to meet in one bucket.
        while (current != null && !current.equals(obj))
            current = current.nextInBucket;
        return current;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The entries and the queue are transient, so the elements, nulls included, are written as
        // an array from the iterator.
        out.writeObject(toArray());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        Object[] values = (Object[]) in.readObject();
        // The bucket count comes from the stored size and is at least one: a stored size of 10
        // gives 15 buckets.
        buckets = WeakEntry.newArray(Math.max((int) (size * 1.5), 1));
        queue = new ReferenceQueue<E>();
        // the counters are rebuilt by add()
        size = 0;
        nullCount = 0;
        //noinspection unchecked
        for (Object value : values)
            add((E) value);
    }

    /**
     * Returns the counted nulls first, then walks the insertion chain from tail, newest first.
     */
    private class WeakIterator implements Iterator<E> {

        /**
         * Snapshot of modCount. add, remove or clear made through the set afterwards make hasNext,
         * next and remove throw.
         */
        final long expectedModCount;
        /**
         * Nulls still to be returned, taken from nullCount when the iterator is created.
         */
        long pendingNulls;
        WeakEntry<E> lastReturned;
        WeakEntry<E> nextEntry;
        E returned;
        /**
         * nextValue holds a strong reference to the next element, so that element can't be
         * collected between hasNext and next.
         */
        E nextValue;

        private WeakIterator() {
            expectedModCount = getModCount();
            pendingNulls = nullCount;
            lastReturned = null;
            nextEntry = null;
            WeakEntry<E> entry = tail;
            if (entry == null)
                return;
            // skip entries whose referents have already been cleared
            E value = entry.get();
            while (value == null) {
                entry = entry.successor;
                if (entry == null)
                    return;
                value = entry.get();
            }
            nextValue = value;
            nextEntry = entry;
        }

        public boolean hasNext() {
            checkModCount();
            return pendingNulls > 0 || nextEntry != null;
        }

        public E next() {
            checkModCount();
            // Purging doesn't change modCount, so collected elements don't invalidate the
            // iterator.
            purgeQueue();
            if (pendingNulls > 0) {
                pendingNulls--;
                return null;
            }
            if (nextEntry == null)
                throw new NoSuchElementException();
            else {
                lastReturned = nextEntry;
                returned = nextValue;
                // Skips entries whose referents are already cleared, keeping the next live value
                // strongly held.
                do {
                    nextEntry = nextEntry.successor;
                    if (nextEntry == null)
                        break;
                    else
                        nextValue = nextEntry.get();
                } while (nextValue == null);
                return returned;
            }
        }

        public void remove() {
            checkModCount();
            if (lastReturned == null)
                throw new IllegalStateException();
            // Traversal continues, because next already moved nextEntry past this entry. modCount
            // is left unchanged, so this iterator stays usable.
            lastReturned.unlink();
            // a second remove would unlink again, clearing tail and counting the element twice
            lastReturned = null;
            size--;
        }

        void checkModCount() {
            if (expectedModCount != getModCount())
                throw new ConcurrentModificationException();
        }

    }
}
