/*
 * Represents one monitor event of a thread dump: its state, start time, duration, monitor and
 * class ids, waiting and owning thread ids, and its enter and wait stacks. Entries come either
 * from the live stream through readFrom or from saved data through loadFrom, which maps each
 * stored id through an id map. saveTo writes the layout that loadFrom reads. Both readers fill one
 * caller-owned scratch stack and then intern it in a shared map, so entries with equal stacks
 * share one stored copy. A duration of Integer.MAX_VALUE marks an event without a known end, which
 * getEndTime, resolveDuration and split handle separately.
 */
package com.zendeno.core.heapdump;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.collection.base.store.ArrayLongStore;
import com.zendeno.core.collection.base.store.IdBitmap;
import com.zendeno.core.primitive.LongLongHashMap;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Map;

/**
 * Monitor entry of a thread dump
 */
public class MonitorEntry {

    /**
     * Fields are read in stream order: state byte, time, raw flag, monitor id, class id, duration,
     * waiting and owning thread ids, then the enter stack and the wait stack.
     */
    public void readFrom(DataInputStream2 in, IdBitmap stack, Map<IdBitmap, IdBitmap> map) throws IOException {
        this.type = ThreadState.fromId(in.readByte());
        this.time = in.readLong();
        this.isRawMonitor = in.readBoolean();
        this.monitorId = in.readInt();
        this.classId = in.readId();
        this.duration = in.readInt();
        this.waitingThreadId = in.readId();
        this.owningThreadId = in.readId();
        // The stream reports no thread (the null id) as 1; a monitor without owner has owner 0.
        if (this.owningThreadId == 1) {
            this.owningThreadId = 0;
        }
        // The scratch stack is refilled for each trace, so it must be interned before the second
        // read overwrites it.
        readStackInto(in, stack);
        this.enterStack = this.internStack(map, stack);
        readStackInto(in, stack);
        this.waitStack = this.internStack(map, stack);
    }

    /**
     * Looks up an equal stack in the map. On a miss it stores a new ArrayLongStore copy of the
     * scratch stack as both key and value, because the scratch object is cleared and reused by the
     * next read.
     */
    private IdBitmap internStack(Map<IdBitmap, IdBitmap> map, IdBitmap stack) {
        IdBitmap cachedStack = map.get(stack);
        if (cachedStack == null) {
            cachedStack = new ArrayLongStore(stack);
            map.put(cachedStack, cachedStack);
        }
        return cachedStack;
    }

    /**
     * Each id is preceded by a true flag and the list ends at the first false flag, so an empty
     * stack is a single false.
     */
    private static void readStackInto(DataInputStream2 in, IdBitmap stack) throws IOException {
        stack.clear();
        while (in.readBoolean()) {
            stack.add(in.readId());
        }
    }

    public void writeTo(DataWriter dataWriter) throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * the type of the monitor event
     */
    public ThreadState getType() {
        return this.type;
    }

    /**
     * the time of this monitor event
     */
    public long getTime() {
        return this.time;
    }

    public long getEndTime() {
        // Example: time 1000 and duration 250 end at 1250. An unknown end reports Long.MAX_VALUE
        // instead of adding the marker to the time.
        return this.duration == Integer.MAX_VALUE ? Long.MAX_VALUE : this.time + this.duration;
    }

    /**
     * the ID of the monitor
     */
    public int getMonitorId() {
        return this.monitorId;
    }

    /**
     * the ID of the class associated with the monitor
     */
    public Long getClassId() {
        return this.classId;
    }

    /**
     * the waiting thread ID
     */
    public Long getWaitingThreadId() {
        return this.waitingThreadId;
    }

    /**
     * the owning thread ID
     */
    public Long getOwningThreadId() {
        return this.owningThreadId;
    }

    public boolean isRawMonitor() {
        return this.isRawMonitor;
    }

    public int getDurationValue() {
        return this.duration;
    }

    /**
     * the IDs of the enter stack trace
     */
    public long[] getEnterStackIds() {
        return this.enterStack.toArray();
    }

    /**
     * the IDs of the wait stack trace
     */
    public long[] getWaitStackIds() {
        return this.waitStack.toArray();
    }

    public IdBitmap getEnterStack() {
        return this.enterStack;
    }

    public IdBitmap getWaitStack() {
        return this.waitStack;
    }

    public boolean isIndefinite() {
        return this.indefinite;
    }

    public boolean isBlocked() {
        return this.type == ThreadState.BLOCKED;
    }

    /**
     * Returns the stored duration when it is known. For an open event it measures up to end, e.g.
     * time 1000 and end 1800 give 800, and it gives 0 when end is not positive.
     */
    public int resolveDuration(long end) {
        if (this.duration != Integer.MAX_VALUE) return this.duration;

        if (end > 0)
            return (int) (end - this.time);
        else
            return 0;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Returns the part of this entry up to the end of the given entry and moves this entry's start to that point.
     */
    public MonitorEntry split(MonitorEntry second) {
        MonitorEntry monitorEntry = new MonitorEntry();
        monitorEntry.type = this.type;
        monitorEntry.isRawMonitor = this.isRawMonitor;
        monitorEntry.monitorId = this.monitorId;
        monitorEntry.classId = this.classId;
        monitorEntry.waitingThreadId = this.waitingThreadId;
        monitorEntry.enterStack = this.enterStack;
        monitorEntry.owningThreadId = this.owningThreadId;
        monitorEntry.waitStack = this.waitStack;

        // Example: this entry starts at 1000 with duration 500 and second ends at 1200. The
        // returned part covers 1000 to 1200 with duration 200, and this entry then starts at 1200
        // with duration 300.
        monitorEntry.duration = (int) (second.getEndTime() - this.time);
        monitorEntry.time = this.time;

        // After the split point, the waiting thread of the second entry becomes this entry's owner
        // and its enter stack becomes this entry's wait stack.
        this.owningThreadId = second.waitingThreadId;
        this.waitStack = second.enterStack;
        // An unknown duration stays at the marker value and is not reduced.
        this.duration = this.duration == Integer.MAX_VALUE ? Integer.MAX_VALUE : this.duration - monitorEntry.duration;
        this.time = second.getEndTime();

        // The returned part is flagged indefinite when the remaining entry still has no known end.
        if (this.duration == Integer.MAX_VALUE) monitorEntry.indefinite = true;
        return monitorEntry;
    }

    public void saveTo(DataOutput output) throws IOException {
        // Unlike readFrom, the state is written as an int, and loadFrom reads it back the same
        // way; all ids are written as longs in the same field order.
        output.writeInt(this.type.getId());
        output.writeLong(this.time);
        output.writeBoolean(this.isRawMonitor);
        output.writeInt(this.monitorId);
        output.writeLong(this.classId);
        output.writeInt(this.duration);
        output.writeLong(this.waitingThreadId);
        output.writeLong(this.owningThreadId);
        this.writeStack(this.enterStack, output);
        this.writeStack(this.waitStack, output);
    }

    private void writeStack(IdBitmap stack, DataOutput output) throws IOException {
        // Writes the count first, then each id as a long; readStack reads this layout.
        output.writeInt(stack.size());
        for (int i = 0; i < stack.size(); i++) {
            output.writeLong(stack.get(i));
        }
    }

    public void loadFrom(DataInput dataInput, LongLongHashMap idMap, IdBitmap stack, Map<IdBitmap, IdBitmap> map, int zipArchiveVersion) throws IOException {
        if (dataInput == null) return;

        this.type = ThreadState.fromId(dataInput.readInt());
        this.time = dataInput.readLong();
        this.isRawMonitor = dataInput.readBoolean();
        this.monitorId = dataInput.readInt();
        // Stored ids are translated through idMap before use, and so is each stack element.
        this.classId = idMap.get(dataInput.readLong());
        this.duration = dataInput.readInt();
        this.waitingThreadId = idMap.get(dataInput.readLong());
        this.owningThreadId = idMap.get(dataInput.readLong());
        this.enterStack = this.readStack(dataInput, idMap, stack, map);
        this.waitStack = this.readStack(dataInput, idMap, stack, map);
    }

    private IdBitmap readStack(DataInput dataInput, LongLongHashMap idMap, IdBitmap stack, Map<IdBitmap, IdBitmap> map) throws IOException {
        stack.clear();
        int n = dataInput.readInt();
        for (int i = 0; i < n; i++) {
            stack.add(idMap.get(dataInput.readLong()));
        }
        return this.internStack(map, stack);
    }

    @Override
    public String toString() {
        return "MonitorEntry{type=" + this.type + ", time=" + this.time + ", isRawMonitor=" + this.isRawMonitor + ", monitorId=" + this.monitorId + ", classId=" + this.classId + ", duration=" + this.duration + ", waitingThreadId=" + this.waitingThreadId + ", owningThreadId=" + this.owningThreadId + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || this.getClass() != o.getClass()) return false;
        MonitorEntry that = (MonitorEntry) o;

        // Compares state, time, raw flag, monitor id and both thread ids, and ignores duration,
        // class id and stacks. hashCode uses exactly the same fields, so the two must change
        // together.
        if (this.isRawMonitor != that.isRawMonitor) return false;
        if (this.monitorId != that.monitorId) return false;
        if (this.owningThreadId != that.owningThreadId) return false;
        if (this.time != that.time) return false;
        if (this.waitingThreadId != that.waitingThreadId) return false;
        if (this.type != that.type) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = this.type != null ? this.type.hashCode() : 0;
        result = 31 * result + (int) (this.time ^ this.time >>> 32);
        result = 31 * result + (this.isRawMonitor ? 1 : 0);
        result = 31 * result + this.monitorId;
        result = 31 * result + (int) (this.waitingThreadId ^ this.waitingThreadId >>> 32);
        result = 31 * result + (int) (this.owningThreadId ^ this.owningThreadId >>> 32);
        return result;
    }

    private ThreadState type;
    private long time;
    private boolean isRawMonitor;
    private int monitorId;
    private long classId;
    private int duration;
    /**
     * Set only on parts returned by split.
     */
    private boolean indefinite;
    private long waitingThreadId;
    private long owningThreadId;
    private IdBitmap enterStack;
    private IdBitmap waitStack;
}
