/*
 * Records, for each heap object, the ids of the objects that refer to it, and later lists or
 * prunes them. Up to three referrers live in the left, right and parent slots of the object's
 * index record, filled in that order, with 0 meaning empty. A fourth referrer moves all of them
 * into an in-memory id store in entries, which becomes a file-backed store once it reaches
 * maxListLength. A weak reference is written as WEAK_MARKER followed by the referrer id, and
 * readers pair the two by position.
 */
package com.zendeno.core.dominator;

import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.collection.base.map.ObjectEntryIterator;
import com.zendeno.core.collection.base.LongCollection;
import com.zendeno.core.collection.base.LongIterator;
import com.zendeno.core.collection.base.set.IdSet;
import com.zendeno.core.collection.base.store.IdBitmap;
import com.zendeno.core.util.Disposable;
import com.zendeno.core.hashstore.RecordTable;
import com.zendeno.core.heap.HeapDumpReader;
import com.zendeno.core.primitive.LongStoreFactory;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A store that keeps track of all references between objects
 * in the heap dump.
 */
public class ReferenceStore implements Disposable {
    private HeapDumpReader snapshot;
    /**
     * Maps a referree id to its overflow store of referrer ids; an object gets an entry only after
     * it has gained more than three referrers.
     */
    private ClassLookup<IdBitmap> entries;
    // marks the following referrer as a weak reference
    private static final long WEAK_MARKER = 2;
    /**
     * Shared by every referrers call that reads from a record, so each such call resets it, and
     * any earlier result built on it then follows the new record.
     */
    private RecordFieldIterator iterator = new RecordFieldIterator();

    /**
     * The check runs before the add, so a store holding 500 ids is moved to a file store and then
     * takes the 501st.
     */
    private static int maxListLength = 500;


    /**
     * Iterates over the up to three referrers that are stored directly
     * in an index record.
     */
    public class RecordFieldIterator implements LongIterator {
        private RecordTable.Record record;
        private int position;

        public RecordFieldIterator reset(RecordTable.Record record) {
            this.position = 0;
            this.record = record;
            return this;
        }

        /**
         * A slot counts only while it is non-zero; because slots are filled left, right, parent in
         * order, the first empty slot ends the iteration.
         */
        public boolean hasNext() {
            if (position == 0) {
                return record.getLeft() != 0;
            }
            else if (position == 1) {
                return record.getRight() != 0;
            }
            else if (position == 2) {
                return record.getParent() != 0;
            }
            else {
                return false;
            }
        }

        /**
         * position is advanced first, so it counts the slots already returned; a call past the
         * parent slot throws IndexOutOfBoundsException.
         */
        public long next() {
            position++;
            if (position == 1) {
                return record.getLeft();
            }
            else if (position == 2) {
                return record.getRight();
            }
            else if (position == 3) {
                return record.getParent();
            }
            else {
                throw new IndexOutOfBoundsException();
            }
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    public ReferenceStore(HeapDumpReader snapshot) throws IOException {
        this.snapshot = snapshot;
        entries = LongStoreFactory.createObjectMap(snapshot.getSnapshotId());
    }

    /**
     * Return the iterator of all the referrers of the object
     * with the given id.  Returns null if the object isn't
     * found.
     */
    public LongIterator referrers(long objectId, boolean includeSoft) throws IOException {
        LongIterator it = null;
        // An overflow store takes priority: once it exists it holds every referrer, including the
        // three still left in the record.
        LongCollection entry = entries.get(objectId);
        if (entry != null) {
            it = entry.iterator();
        }
        else {
            RecordTable.Record record = snapshot.getObjectIndex().find(objectId);
            if (record != null) {
                it = iterator.reset(record.clone());
            }
        }
        // null means the object has neither an overflow store nor an index record.
        if (it == null) {
            return null;
        }
        // The wrapper drops the WEAK_MARKER entries and, unless includeSoft is set, the weak
        // referrers that follow them.
        return new WeakSkippingIterator(it, includeSoft);
    }

    /**
     * Add a reference from referrerId to referreeId with the
     * given strength.
     */
    public void addReference(long referrerId, long referreeId, boolean weak) throws IOException {
        // The marker is appended just before the referrer, so readers can treat the id that
        // follows a marker as weak.
        if (weak) {
            appendReference(WEAK_MARKER, referreeId);
        }
        appendReference(referrerId, referreeId);
    }

    private void appendReference(long referrerId, long referreeId) throws FileNotFoundException {
        if (referreeId == 0) {
            return;
        }
        IdBitmap oldEntry = entries.get(referreeId);
        if (oldEntry != null) {
            if (oldEntry.size() == maxListLength) {
                // convert the list into a FileStore
                try {
                    // All existing ids are copied into the new file store, and it replaces the
                    // memory store in entries before the new id is added.
                    IdBitmap fileStore = LongStoreFactory.createFileStore(snapshot.getSnapshotId(), maxListLength);
                    fileStore.addAll(oldEntry);
                    entries.put(referreeId, fileStore);
                    oldEntry = fileStore;
                }
                catch (FileNotFoundException ex) {
                    // ignore
                }
            }
            // Reached after a conversion and also after a failed one; in the failed case the
            // in-memory store just grows beyond maxListLength.
            oldEntry.add(referrerId);
        }
        else {
            // up to three referrers are kept directly in the index record
            RecordTable.Record record = snapshot.getObjectIndex().find(referreeId);
            // An object with no index record gets no referrers stored at all.
            if (record != null) {
                long left = record.getLeft();
                if (left == 0) {
                    record.setLeft(referrerId);
                }
                else if (record.getRight() == 0) {
                    record.setRight(referrerId);
                }
                else if (record.getParent() == 0) {
                    record.setParent(referrerId);
                }
                else {
                    // The fourth referrer moves all four ids into a new memory store in entries.
                    // The record slots stay as they are, and referrers ignores them from then on
                    // because it checks entries first.
                    IdBitmap memoryStore = LongStoreFactory.createMemoryStore(snapshot.getSnapshotId());
                    memoryStore.add(left);
                    memoryStore.add(record.getRight());
                    memoryStore.add(record.getParent());
                    memoryStore.add(referrerId);
                    entries.put(referreeId, memoryStore);
                }
            }
        }
    }

    /**
     * Prints statistics on overflow-store sizes to standard output: the largest size and the store
     * count, then each size with its number of stores, then totals.
     */
    public void printStatistics() {
        int maxLength = 0;
        ObjectEntryIterator it = entries.entryIterator();
        while (it.hasNext()) {
            it.advance();
            if (((IdBitmap) it.getValue()).size() > maxLength) {
                maxLength = ((IdBitmap) it.getValue()).size();
            }
        }
        System.out.println("maxLength: " + maxLength + ", count: " + entries.size());

        int[] counts = new int[maxLength + 1];
        ObjectEntryIterator it2 = entries.entryIterator();
        while (it2.hasNext()) {
            it2.advance();
            counts[((IdBitmap) it2.getValue()).size()]++;
        }

        int sum = 0;
        for (int i = 1; i < counts.length; i++) {
            int count = counts[i];
            sum += i * count;
            if (count > 0) {
                System.out.println(i + ": " + count);
            }
        }

        // Uses integer arithmetic, so the value is the mean store size times 100, truncated before
        // conversion to double; e.g. 1234 ids over 10 stores prints 12340.0.
        double avg = sum * 100 / entries.size();
        System.out.println("average: " + avg + ", total: " + sum);

        int sumBelow = 0;
        // Sums ids, not stores, for sizes 1 to 499, while the next loop counts stores of size 500
        // or more.
        for (int i = 1; i < Math.min(counts.length, 500); i++) {
            sumBelow += i * counts[i];
        }
        System.out.println("entries below 500: " + sumBelow);

        int sumAbove = 0;
        for (int i = 500; i < counts.length; i++) {
            sumAbove += counts[i];
        }
        System.out.println("lists above 500: " + sumAbove);

        System.out.println("maxLength: " + maxLength + ", count: " + entries.size());

    }

    /**
     * Only values that implement Disposable are disposed; the map itself and the index records are
     * left alone.
     */
    public void dispose() {
        ObjectEntryIterator it = entries.entryIterator();
        while (it.hasNext()) {
            it.advance();

            if (it.getValue() instanceof Disposable) {
                ((Disposable) it.getValue()).dispose();
            }
        }
    }

    /**
     * Removes every referrer id that is in marked, from both the record slots and the overflow
     * stores, but keeps an id that directly follows WEAK_MARKER.
     */
    public void pruneUnmarked(final com.zendeno.core.collection.base.set.IdBitmap marked) throws IOException {
        snapshot.getObjectIndex().visitEntries(new RecordTable.Visitor() {
            public void visit(RecordTable.Record record) {
                // All three slots are read before any change, so each test below uses the original
                // contents even after earlier tests have shifted slots.
                long referrer1 = record.getParent();
                long referrer2 = record.getRight();
                long referrer3 = record.getLeft();

                // A slot is exempt when the slot before it holds the marker, because it is then a
                // weak referrer; left has no slot before it and is always tested.
                if (referrer2 != WEAK_MARKER && marked.contains(referrer1)) {
                    record.setParent(0);
                }
                // Removing a slot shifts the later slots down and clears parent, so the filled
                // slots stay contiguous from left. E.g. left A, right B, parent C with B marked
                // becomes A, C, 0.
                if (referrer3 != WEAK_MARKER && marked.contains(referrer2)) {
                    record.setRight(record.getParent());
                    record.setParent(0);
                }
                if (marked.contains(referrer3)) {
                    record.setLeft(record.getRight());
                    record.setRight(record.getParent());
                    record.setParent(0);
                }
            }
        });
        // weak is true when the previous id in iteration order was WEAK_MARKER, so the referrer it
        // tags is kept; this needs the store to yield ids in the order they were added.
        boolean weak = false;
        for (IdBitmap collection : entries.values()) {
            LongIterator it = collection.iterator();
            while (it.hasNext()) {
                long referrerId = it.next();
                if (!weak && marked.contains(referrerId)) {
                    it.remove();
                }
                weak = referrerId == WEAK_MARKER;
            }
        }
    }

    /**
     * Closes only the stores that implement Closeable; entries still holds all of them afterwards.
     */
    public void closeStores() throws IOException {
        for (IdBitmap list : entries.values()) {
            if (list instanceof Closeable) {
                ((Closeable) list).close();
            }
        }
    }

    /**
     * Presents a referrer sequence with every WEAK_MARKER removed, keeping or dropping the id
     * after each marker according to keepWeak. It reads one id ahead into pending, where 0 means
     * nothing is buffered, so a 0 read from the source is skipped.
     */
    private static class WeakSkippingIterator implements LongIterator {
        private LongIterator source;
        private boolean keepWeak;
        private long pending = 0;

        public WeakSkippingIterator(LongIterator source, boolean keepWeak) {
            this.source = source;
            this.keepWeak = keepWeak;
        }

        public boolean hasNext() {
            fillPending();
            return pending != 0;
        }

        /**
         * Returns 0 instead of throwing once the source is exhausted; the marker check trips only
         * when one marker directly follows another while keepWeak is set.
         */
        public long next() {
            fillPending();
            long result = pending;
            pending = 0;
            if (result == WEAK_MARKER) {
                throw new AssertionError("weak ref marker found");
            }
            return result;
        }

        private void fillPending() {
            while (pending == 0 && source.hasNext()) {
                long referrerId = source.next();
                if (referrerId == WEAK_MARKER) {
                    // The id after a marker is read without a hasNext check, so every marker must
                    // be followed by its referrer, as addReference ensures.
                    long weakReferrerId = source.next();
                    if (keepWeak) {
                        pending = weakReferrerId;
                    }
                }
                else {
                    pending = referrerId;
                }
            }
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
