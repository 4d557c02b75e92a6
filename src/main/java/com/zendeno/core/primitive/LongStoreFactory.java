/*
 * Static factory that picks an implementation from the kind argument. Kind 8 selects
 * ChainedIntSet, HashObjectMap or ArrayLongStore, and any other kind selects the classes of this
 * package. Results are returned as IdBitmap, IdSet or ClassLookup, so callers do not depend on
 * which class was chosen.
 */
package com.zendeno.core.primitive;

import com.zendeno.core.collection.base.LongCollection;
import com.zendeno.core.collection.base.hash.ChainedHashStrategy;
import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.collection.base.map.HashObjectMap;
import com.zendeno.core.collection.base.set.ChainedIntSet;
import com.zendeno.core.collection.base.set.IdSet;
import com.zendeno.core.collection.base.store.ArrayLongStore;
import com.zendeno.core.collection.base.store.IdBitmap;

import java.io.FileNotFoundException;
import java.util.Collection;

public abstract class LongStoreFactory {

    private static final double LOAD_FACTOR = 0.75d;

    public static IdBitmap createSpillingStore(int kind, int limit) {
        // The result starts in memory and moves to a file-backed store once it holds limit values.
        return new SpillingLongStore(kind, limit);
    }

    public static IdBitmap createFileStore(int kind, int limit) throws FileNotFoundException {
        // kind becomes the file store's value width, and limit becomes its buffer length in
        // values.
        return new FileLongStore(kind, limit);
    }

    public static IdSet createLongSet(int kind) {
        if (kind == 8) {
            return new ChainedIntSet();
        } else {
            return new LongSet();
        }
    }
        
    public static IdSet createSizedLongSet(int kind, int limit, int size) {        
        // room for size * 1.4 entries
        int capacity = (int)(size/0.7142857142857143);
        if (kind == 8) {
            // limit becomes the set's maximum size in both branches.
            return new ChainedIntSet(ChainedHashStrategy.DEFAULT, capacity, LOAD_FACTOR, limit);
        } else {
            return new LongSet(capacity, limit);
        }
    }
    
    public static IdSet createLongSetFrom(int kind, Collection<Long> c) {
        if (kind == 8) {
            return new ChainedIntSet(c);
        } else {
            return new LongSet(c);
        }
    }

    public static IdSet createLongSetCopy(int kind, LongCollection sequence) {
        if (kind == 8) {
            return new ChainedIntSet(sequence);
        } else {
            return new LongSet(sequence);
        }
    }

    public static <T> ClassLookup<T> createObjectMap(int kind) {
        // Any other kind gets LongKeyedMap, which narrows its keys to int.
        if (kind == 8) {
            return new HashObjectMap<T>();
        } else {
            return new LongKeyedMap<T>();
        }
    }

    public static IdBitmap createMemoryStore(int kind) {
        if (kind == 8) {
            return new ArrayLongStore();
        } else {
            return new MemoryLongStore();
        }
    }
    
}
