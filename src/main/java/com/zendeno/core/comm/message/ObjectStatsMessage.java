/*
 * Builds statistics over a heap object list. write loads every object through the reader, groups
 * objects by non-zero address, and sums each group's count and shallow size. It then writes each
 * group, followed by the limit given to the constructor. setSources must be called before write,
 * because objects and resolver are set only there.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.heap.HeapDumpReader;
import com.zendeno.core.heap.HeapObjectList;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.collection.base.LongIterator;
import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.collection.base.map.HashObjectMap;
import com.zendeno.core.collection.base.map.ObjectEntryIterator;

import java.io.IOException;

public abstract class ObjectStatsMessage extends Message {

    private int limit;
    private HeapObjectList objects;
    private HeapDumpReader resolver;

    /**
     * Running total for one address; totalSize is a long, so the sum is kept wider than the int
     * sizes added to it.
     */
    private static class Accumulator {
        long totalSize;
        int count;

        public void add(int size) {
            count++;
            totalSize += size;
        }
    }

    public ObjectStatsMessage(int typeId, int limit) {
        super(typeId);
        this.limit = limit;
    }

    public void write(DataWriter out) throws IOException {
        super.write(out);
        ClassLookup totals = new HashObjectMap<Accumulator>();
        // sum up count and shallow size of the objects per non-zero address
        LongIterator cursor = objects.openCursor();
        while (cursor.hasNext()) {
            long objectId = cursor.next();
            HeapItem item = resolver.loadObject(objectId);
            long address = item.getAddress();
            if (address != 0) {
                Accumulator accumulator = (Accumulator)totals.get(address);
                if (accumulator == null) {
                    accumulator = new Accumulator();
                    totals.put(address, accumulator);
                }
                accumulator.add(item.getShallowSize());
            }
        }
        // The group count comes first. Each group then writes an id derived from its address by
        // sizeOf, its total size and its count. For example, two objects at one address with
        // shallow sizes 16 and 24 give a single entry with 40 and 2. Groups are written in the
        // map's iteration order.
        out.writeInt(totals.size());
        ObjectEntryIterator entries = totals.iterator();
        while (entries.hasNext()) {
            entries.advance();
            out.writeId(resolver.sizeOf(entries.key()));
            out.writeLong(((Accumulator)entries.value()).totalSize);
            out.writeInt(((Accumulator)entries.value()).count);
        }
        out.writeInt(limit);
    }

    public void setSources(HeapObjectList objects, HeapDumpReader resolver) {
        this.objects = objects;
        this.resolver = resolver;
    }
}
