package com.zendeno.core.heapdump;

import com.zendeno.core.collection.base.set.IdSet;
import com.zendeno.core.primitive.LongStoreFactory;

/**
 * How often one reference occurs in a set of objects, and the total shallow size of the objects
 * counted for it.
 */
public class ReferenceCount extends ObjectReference {

    private int count;
    private long size;
    /**
     * Holds the heap ids already counted by recursive visits; it is created on the first such
     * visit.
     */
    private IdSet counted;

    public ReferenceCount(ReferenceKind type, Long objectId, int index) {
        super(type, objectId, index);
    }

    /**
     * Counts one object for this reference. A recursive count takes each object once, however
     * often it is reached; a null item counts without adding to the size.
     */
    public void visit(boolean recursive, HeapItem item, int snapshotId) {
        if (item == null) {
            count++;
            return;
        }
        // A non-recursive visit counts an object each time it is reached.
        if (recursive) {
            if (counted == null) {
                counted = LongStoreFactory.createLongSet(snapshotId);
            }
            // When add reports the id as not new, neither the count nor the size changes.
            if (!counted.add(item.getHeapId())) {
                return;
            }
        }
        count++;
        size += item.getShallowSize();
    }

    /**
     * Drops what was kept to count each object once; called when counting is finished.
     */
    public void reset() {
        // A later recursive visit starts a fresh set and counts objects again.
        counted = null;
    }

    /**
     * The kind of the reference, which tells whether it can be followed further.
     */
    public ReferenceKind getReferenceInfo() {
        return getType();
    }

    /**
     * True when both counts stand for the same reference.
     */
    public boolean references(ReferenceCount other) {
        return equals(other) || isSameTarget(other);
    }

    public int getCount() {
        return count;
    }

    public long getSize() {
        return size;
    }
}
