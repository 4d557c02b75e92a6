package com.zendeno.core.collection.base.set;

import com.zendeno.core.collection.base.LongIterator;

/**
 * Base of the long sets: equality and hashing over the contained values.
 */
public abstract class AbstractLongSet implements IdSet {

    public boolean equals(Object other) {
        // Any IdBitmap of the same size that holds every value counts as equal, whatever its
        // class.
        if (!(other instanceof IdBitmap) || ((IdBitmap) other).size() != size()) {
            return false;
        }
        for (LongIterator it = iterator(); it.hasNext(); ) {
            if (!((IdBitmap) other).contains(it.next())) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int h = 0;
        for (LongIterator it = iterator(); it.hasNext(); ) {
            long value = it.next();
            // Summing the folded values does not depend on order, so equal sets hash alike
            // whatever their layout.
            h += (int) (value ^ (value >>> 32));
        }
        return h;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (LongIterator it = iterator(); it.hasNext(); ) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.append(']').toString();
    }
}
