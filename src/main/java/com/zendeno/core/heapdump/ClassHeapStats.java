/*
 * Holds an instance count and a total byte size for one heap object reference, and combines such
 * entries. Identity and hashing come from HeapObjectRef (kind and id), and merge relies on that to
 * pair entries of the same class across two sets. plus returns a summed copy and leaves both
 * operands unchanged, while addTo and addInstance update the receiver in place.
 */
package com.zendeno.core.heapdump;

import com.zendeno.api.platform.structures.HeapValue;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;

import java.io.IOException;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Heap statistics entry of a class
 */
public class ClassHeapStats extends HeapObjectRef implements Cloneable, HeapValue {

    /**
     * Returns null if either set is null. Otherwise each entry of set2 whose kind and id match an
     * entry of set1 is replaced by the sum of both, and all other entries are kept as they are.
     * Example: set1 holds class 7 with 2 instances and 100 bytes and set2 holds class 7 with 3 and
     * 50, so the result holds class 7 with 5 and 150.
     */
    public static Set<ClassHeapStats> merge(Set<ClassHeapStats> classHeapStatsSet1, Set<ClassHeapStats> classHeapStatsSet2) {
        if (classHeapStatsSet1 != null && classHeapStatsSet2 != null) {
            HashMap<ClassHeapStats, ClassHeapStats> mergeMap = new HashMap(classHeapStatsSet1.size() + 1);
            boolean iterationSucceeded = false;
            HashSet<ClassHeapStats> result;

            // retried until both sets could be iterated without concurrent modification
            do {
                // Cleared on each pass, so a retry after a concurrent modification starts from an
                // empty map and not from half-merged entries.
                mergeMap.clear();
                try {
                    for (ClassHeapStats classHeapStats1 : classHeapStatsSet1) {
                        mergeMap.put(classHeapStats1, classHeapStats1);
                    }

                    for (ClassHeapStats classHeapStats1 : classHeapStatsSet2) {
                        ClassHeapStats classHeapStats2 = mergeMap.get(classHeapStats1);
                        if (classHeapStats2 != null) {
                            classHeapStats1 = classHeapStats1.plus(classHeapStats2);
                        }

                        // A HashMap put on an equal key keeps the existing key but replaces the
                        // value, which is why the summed copy ends up in values().
                        mergeMap.put(classHeapStats1, classHeapStats1);
                    }

                    iterationSucceeded = true;
                } catch (ConcurrentModificationException e) {
                }

                // Built on every pass, but only a pass that finished both loops without an
                // exception leaves the loop and is returned.
                result = new HashSet(mergeMap.values());
            } while (!iterationSucceeded);

            return result;
        } else {
            return null;
        }
    }

    public ClassHeapStats() {
    }

    public ClassHeapStats(ObjectKind objectType, Long objectId) {
        super(objectType, objectId);
    }

    public ClassHeapStats(ObjectKind objectType, Long objectId, long instanceCount, long size) {
        super(objectType, objectId);
        this.instanceCount = instanceCount;
        this.size = size;
    }

    public long getInstanceCount() {
        return this.instanceCount;
    }

    public long getSize() {
        return this.size;
    }

    public void setInstanceCount(int instanceCount) {
        this.instanceCount = (long) instanceCount;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Counts one more instance and adds its byte size; e.g. 10 instances of 400 bytes plus one of
     * 48 gives 11 and 448.
     */
    public void addInstance(int size) {
        ++this.instanceCount;
        this.size += (long) size;
    }

    public ClassHeapStats plus(ClassHeapStats other) {
        // Works on a clone so neither operand changes; the counters are primitives, so the shallow
        // clone fully separates them.
        ClassHeapStats sum = this.clone();
        sum.instanceCount += other.instanceCount;
        sum.size += other.size;
        return sum;
    }

    public void addTo(ClassHeapStats other) {
        this.instanceCount += other.instanceCount;
        this.size += other.size;
    }

    @Override
    public void writeTo(DataWriter dataWriter) throws IOException {
        super.writeTo(dataWriter);
    }

    @Override
    public void readFrom(DataInputStream2 in) throws IOException {
        // Reads the reference part first, then the instance count and the size as two longs, in
        // that order.
        super.readFrom(in);
        this.instanceCount = in.readLong();
        this.size = in.readLong();
    }

    @Override
    public final ClassHeapStats clone() {
        try {
            // The class implements Cloneable, so Object's clone copies every field, including
            // kind, id and label.
            return (ClassHeapStats) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    private long instanceCount;
    private long size;
}
