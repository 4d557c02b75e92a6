/*
 * Reads one monitor's usage statistics from a DataInputStream2: name, count, total wait time,
 * collections and duration. Only these fields are kept; three more values of the record are read
 * just to keep the stream aligned.
 */
package com.zendeno.core.heapdump;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.IOException;

/**
 * Statistics entry of a monitor
 */
public class MonitorUsageStatsEntry implements Request {

    public String getName() {
        return this.name;
    }

    public int getCount() {
        return this.count;
    }

    public long getTotalWaitTime() {
        return this.totalWaitTime;
    }

    public int getCollections() {
        return this.collections;
    }

    public long getDuration() {
        return this.duration;
    }

    public void readFrom(DataInputStream2 in) throws IOException {
        this.name = in.readUTF();
        this.count = in.readInt();
        this.totalWaitTime = in.readLong();
        this.collections = in.readInt();
        this.duration = in.readLong();

        // remaining values are read and discarded
        in.readInt();

        // Both longs must be consumed after the int, or the next record would start reading in the
        // middle of this one.
        in.readLong();
        in.readLong();
    }

    public void writeTo(DataWriter dataWriter) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        return "MonitorUsageStatsEntry (" + this.name + ")";
    }

    private String name;
    private int count;
    private long totalWaitTime;
    private int collections;
    private long duration;
}
