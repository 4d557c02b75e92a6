/*
 * Builds a histogram of per-object depth values for one object set, and selects the objects whose
 * depth falls in requested ranges. histogramOf loads each object through the heap reader and
 * reports progress as it goes. It then counts the values in one of two ways: exactly, in a sorted
 * map, or for large sets in fixed-width buckets. The reply carries the bucket width, which is zero
 * for exact counts. selectInstances walks a set again and copies each matching object into a new
 * set made by the same reader.
 */
package com.zendeno.core.dominator;

import com.zendeno.core.comm.events.ProgressState;
import com.zendeno.core.comm.message.CompositeMessage;
import com.zendeno.core.comm.messages.CounterListReply;
import com.zendeno.core.heap.HeapDumpReader;
import com.zendeno.core.heap.HeapObjectList;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.IntPair;
import com.zendeno.core.collection.base.LongIterator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class HistogramBuilder {
    /**
     * Number of buckets, and also the allocated-count threshold above which bucketing replaces
     * exact counting.
     */
    private static final int BUCKET_LIMIT = 10000;
    private HeapDumpReader heapReader;

    public HistogramBuilder(HeapDumpReader heapReader) {
        this.heapReader = heapReader;
    }

    public CounterListReply histogramOf(int index) throws IOException {
        HeapObjectList set = heapReader.getSet(index);
        List<IntPair> counters = new ArrayList<IntPair>();
        // The leading pair holds key 0 and the set's allocated count; only values above zero are
        // counted below, so key 0 never collides with a value entry.
        counters.add(new IntPair(0, set.getAllocatedCount()));
        int count = set.size();
        long i = 0;
        int bucketSize = 0;
        // Sets at or below the limit get exact per-value counts; larger sets get fixed-width
        // buckets, so the reply holds at most BUCKET_LIMIT value pairs after the leading one.
        if (set.getAllocatedCount() > BUCKET_LIMIT) {
            long timeSpan = set.getMaxAllocTime() - set.getMinAllocTime();
            // Adding one keeps the highest value inside the last bucket: with min 100 and max
            // 30099 the span is 29999, the width is 29999/10000+1 = 3, and value 30099 lands in
            // slot 9999.
            bucketSize = (int) (timeSpan / BUCKET_LIMIT + 1);
            int[] buckets = new int[BUCKET_LIMIT];
            for (LongIterator iter = set.openCursor(); iter.hasNext(); ) {
                long objectId = iter.next();
                HeapItem item = heapReader.loadObject(objectId);
                // Progress is the running object count as a percentage of set size; for an empty
                // set the loop never runs, so there is no division by zero.
                heapReader.reportProgress(ProgressState.COLLECTING_DATA, ++i * 100 / count);

                int time = item.getDepth();
                if (time > 0) {
                    // Slot indexes start at zero, so the bucket for the earliest time is slot
                    // 0.
                    int slot = (time - set.getMinAllocTime()) / bucketSize;
                    buckets[slot]++;
                }
            }
            for (i = 0; i < buckets.length; i++) {
                int c = buckets[(int) i];
                if (c > 0) {
                    // Each non-empty bucket is labelled by its lower bound: with min 100 and width
                    // 3, slot 1 covers 103..105 and is reported as 103.
                    counters.add(new IntPair((int) (set.getMinAllocTime() + i * bucketSize), c));
                }
            }
        } else {
            // TreeMap keeps keys ascending, so the pairs are emitted in sorted order; each LongBox
            // is incremented in place rather than put into the map again.
            SortedMap<Integer, LongBox> timeMap = new TreeMap<Integer, LongBox>();
            for (LongIterator iter = set.openCursor(); iter.hasNext(); ) {
                long objectId = iter.next();
                HeapItem item = heapReader.loadObject(objectId);
                heapReader.reportProgress(ProgressState.COLLECTING_DATA, ++i * 100 / count);

                int time = item.getDepth();
                if (time > 0) {
                    LongBox countBox = timeMap.get(time);
                    if (countBox == null) {
                        timeMap.put(time, new LongBox(1));
                    } else {
                        countBox.value++;
                    }
                }
            }

            for (Map.Entry<Integer, LongBox> entry : timeMap.entrySet()) {
                counters.add(new IntPair(entry.getKey(), (int) entry.getValue().value));
            }
        }

        // On the exact path bucketSize stays 0, which marks the keys as exact values rather than
        // bucket starts.
        return new CounterListReply(counters, bucketSize);
    }

    /**
     * Starts from an empty set made by newSet(false) and adds each object of the type's set whose
     * depth lies in any range from the message's children.
     */
    public HeapObjectList selectInstances(CompositeMessage message) throws IOException {
        HeapObjectList result = heapReader.newSet(false);
        HeapObjectList set = heapReader.getSet(message.getTypeId());
        int count = set.size();
        long i = 0;
        for (LongIterator iter = set.openCursor(); iter.hasNext(); ) {
            long objectId = iter.next();
            HeapItem item = heapReader.loadObject(objectId);
            heapReader.reportProgress(ProgressState.CREATING_DATA_SET, ++i * 100 / count);

            int depth = item.getDepth();
            // Ranges are inclusive at both ends; an object inside several overlapping ranges is
            // passed to addObject once per range.
            for (IntPair range : message.getChildren()) {
                if (depth >= range.getFirst() && depth <= range.getSecond()) {
                    result.addObject(item);
                }
            }
        }
        return result;
    }
}
