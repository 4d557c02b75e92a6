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

    /**
     * Fields are read in wire order: name, count, total wait time, collections, duration. Changing
     * this order misreads every later field.
     */
    public void readFrom(DataInputStream2 inputStream2) throws IOException {
        this.name = inputStream2.readUTF();
        this.count = inputStream2.readInt();
        this.totalWaitTime = inputStream2.readLong();
        this.collections = inputStream2.readInt();
        this.duration = inputStream2.readLong();

        // remaining values are read and discarded
        inputStream2.readInt();

        inputStream2.readLong();
        inputStream2.readLong();
    }

    /**
     * Entries are only ever read; writing throws.
     */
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
