/*
 * Holds a list of HeapItem objects, which goes to the FrameListBase constructor, along with a
 * start time, an end time and a count, all fixed at construction.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.core.heapdump.HeapItem;

import java.util.List;

public class RangeResponse extends FrameListBase {
    private long startTime;
    private long endTime;
    private int count;

    public RangeResponse(List<HeapItem> objects, long startTime, long endTime, int count) {
        super(objects);
        this.startTime = startTime;
        this.endTime = endTime;
        this.count = count;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getCount() {
        return count;
    }
}
