/*
 * Decodes a telemetry reply into parallel int arrays, one per counter, all indexed by sample row.
 * read first takes optional TelemetryInfo descriptors and stores them on the shared
 * AgentConnection. It then reads a row count and an extra-counter count, then row by row a
 * timestamp, twelve fixed counters and the extra counters, and finally a list of EdgeStyle frames.
 * getTelemetryInfos reads back from the connection, so it shows whatever descriptors were last
 * stored there.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.core.comm.AgentConnection;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;
import com.zendeno.core.heapdump.EdgeStyle;
import com.zendeno.core.heapdump.TelemetryType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SnapshotResponse extends BaseReply {

    // Empty until read: a reply that is not read (a heap dump's) holds no rows and no bookmarks.
    private int[] timestamps = new int[0];
    private int[] committedHeap = new int[0];
    private int[] freeHeap = new int[0];
    private int[] nonArrayCounts = new int[0];
    private int[] arrayCounts = new int[0];
    private int[] freedPerSecond = new int[0];
    private int[] createdPerSecond = new int[0];
    private int[] filteredClasses = new int[0];
    private int[] unfilteredClasses = new int[0];
    private int[] runnableThreads = new int[0];
    private int[] waitingThreads = new int[0];
    private int[] blockedThreads = new int[0];
    private int[] netIoThreads = new int[0];
    /**
     * Stays null when the reply has zero extra counters or is never read. Otherwise it holds one
     * array per extra counter, each as long as the row count.
     */
    private List<int[]> extraCounters;
    private EdgeStyle[] frames = new EdgeStyle[0];
    /**
     * The shared connection both receives the decoded TelemetryInfo lists and serves them back
     * through getTelemetryInfos.
     */
    private final AgentConnection telemetry;

    public SnapshotResponse(AgentConnection telemetry) {
        this.telemetry = telemetry;
    }

    public int[] getTimestamps() {
        return timestamps;
    }

    public int[] getCommittedHeap() {
        return committedHeap;
    }

    public int[] getFreeHeap() {
        return freeHeap;
    }

    public int[] getNonArrayCounts() {
        return nonArrayCounts;
    }

    public int[] getArrayCounts() {
        return arrayCounts;
    }

    public int[] getFreedPerSecond() {
        return freedPerSecond;
    }

    public int[] getCreatedPerSecond() {
        return createdPerSecond;
    }

    public int[] getFilteredClasses() {
        return filteredClasses;
    }

    public int[] getUnfilteredClasses() {
        return unfilteredClasses;
    }

    public int[] getRunnableThreads() {
        return runnableThreads;
    }

    public int[] getWaitingThreads() {
        return waitingThreads;
    }

    public int[] getBlockedThreads() {
        return blockedThreads;
    }

    public int[] getNetIoThreads() {
        return netIoThreads;
    }

    public List<int[]> getExtraCounters() {
        return extraCounters;
    }

    public EdgeStyle[] getFrames() {
        return frames;
    }

    @Override
    public boolean isCompressed() {
        return false;
    }

    @Override
    public boolean hasCallTree() {
        return false;
    }

    /**
     * Describes one additional telemetry as its type, name and maximum value, read in that order.
     * It can only be read, because write throws UnsupportedOperationException.
     */
    public static class TelemetryInfo implements Request {
        private TelemetryType type;
        private String name;
        private long maxValue;

        public TelemetryType getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public long getMaxValue() {
            return maxValue;
        }

        @Override
        public void read(DataInputStream2 input) throws IOException {
            type = TelemetryType.fromId(input.readInt());
            name = input.readUTF();
            maxValue = input.readLong();
        }

        @Override
        public void write(DataWriter output) throws IOException {
            throw new UnsupportedOperationException();
        }

        @Override
        public String toString() {
            return "AdditionalTelemetryInfo: " + type + ": " + name + ": maxvalue: " + maxValue;
        }
    }

    public List<TelemetryInfo> getTelemetryInfos() {
        return telemetry.getTelemetryData();
    }

    @Override
    public void read(DataInputStream2 input) throws IOException {

        final ArrayList<TelemetryInfo> infos;

        super.read(input);

        int infoCount = input.readInt();
        // With a count of zero, the connection keeps its previous list, so earlier descriptors
        // stay in effect. This count does not go through readCount, so a negative value acts like
        // zero.
        if (infoCount > 0) {
            infos = new ArrayList<TelemetryInfo>(infoCount);
            for (int i = 0; i < infoCount; i++) {
                TelemetryInfo info = new TelemetryInfo();
                info.read(input);
                infos.add(info);
            }
            telemetry.setTelemetryData(infos);
        }

        // Both counts go through readCount, so a negative value raises IOException before any
        // array is allocated.
        int size = readCount(input);
        int extraCounterCount = readCount(input);
        if (extraCounterCount > 0) {
            extraCounters = new ArrayList<int[]>(extraCounterCount);
            for (int i = 0; i < extraCounterCount; i++) {
                extraCounters.add(new int[size]);
            }
        }

        // Every array is reallocated on each read, so a second read replaces the earlier rows
        // instead of adding to them.
        timestamps = new int[size];
        committedHeap = new int[size];
        freeHeap = new int[size];

        nonArrayCounts = new int[size];
        arrayCounts = new int[size];
        freedPerSecond = new int[size];
        createdPerSecond = new int[size];
        filteredClasses = new int[size];
        unfilteredClasses = new int[size];
        runnableThreads = new int[size];
        waitingThreads = new int[size];
        blockedThreads = new int[size];
        netIoThreads = new int[size];

        for (int i = 0; i < size; i++) {
            // Timestamps arrive as longs and are divided by 10000 with truncation, then narrowed
            // to int. For example, 1234567 becomes 123.
            timestamps[i] = (int)(input.readLong() / 10000);
            committedHeap[i] = input.readInt();
            freeHeap[i] = input.readInt();
            nonArrayCounts[i] = input.readInt();
            arrayCounts[i] = input.readInt();
            freedPerSecond[i] = input.readInt();
            createdPerSecond[i] = input.readInt();
            filteredClasses[i] = input.readInt();
            unfilteredClasses[i] = input.readInt();
            runnableThreads[i] = input.readInt();
            waitingThreads[i] = input.readInt();
            blockedThreads[i] = input.readInt();
            netIoThreads[i] = input.readInt();
            // Each row's extra counters come after its fixed counters, in the same order as the
            // extraCounters arrays.
            for (int j = 0; j < extraCounterCount; j++) {
                extraCounters.get(j)[i] = input.readInt();
            }
        }

        frames = readFrames(input);
    }

    /**
     * Reads a count checked by readCount and then that many EdgeStyle entries. Because it is
     * static, it needs no instance.
     */
    public static EdgeStyle[] readFrames(DataInputStream2 input) throws IOException {
        int framesSize = readCount(input);
        EdgeStyle[] frames = new EdgeStyle[framesSize];
        for (int i = 0; i < framesSize; i++) {
            frames[i] = new EdgeStyle();
            frames[i].read(input);
        }
        return frames;
    }

    /**
     * Negative counts throw IOException. Zero is allowed and gives empty arrays.
     */
    private static int readCount(DataInputStream2 input) throws IOException {
        int count = input.readInt();
        if (count < 0) {
            throw new IOException("Invalid element count: " + count);
        }
        return count;
    }

}
