package com.zendeno.core.collection.base.map;

/**
 * Base of the long keyed maps.
 */
public abstract class AbstractObjectMap<T> implements ClassLookup<T> {

    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        // This is a cursor: next moves to an entry, then key and value read it. The result looks
        // like "{3=a, 7=b}", in iteration order.
        for (ObjectEntryIterator<T> it = entryIterator(); it.hasNext(); ) {
            it.next();
            sb.append(it.key()).append('=').append(it.value());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.append('}').toString();
    }
}
