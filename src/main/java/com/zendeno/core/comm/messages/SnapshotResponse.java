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
    private int[] ids = new int[0];
    private int[] values1 = new int[0];
    private int[] values2 = new int[0];
    private int[] values3 = new int[0];
    private int[] values4 = new int[0];
    private int[] values5 = new int[0];
    private int[] values6 = new int[0];
    private int[] values7 = new int[0];
    private int[] values8 = new int[0];
    private int[] values9 = new int[0];
    private int[] values10 = new int[0];
    private int[] values11 = new int[0];
    private List<int[]> extraCounters;
    private EdgeStyle[] frames = new EdgeStyle[0];
    private final AgentConnection telemetry;

    public SnapshotResponse(AgentConnection telemetry) {
        this.telemetry = telemetry;
    }

    public int[] getTimestamps() {
        return timestamps;
    }

    public int[] getCommittedHeap() {
        return ids;
    }

    public int[] getFreeHeap() {
        return values1;
    }

    public int[] getNonArrayCounts() {
        return values2;
    }

    public int[] getArrayCounts() {
        return values3;
    }

    public int[] getFreedPerSecond() {
        return values4;
    }

    public int[] getCreatedPerSecond() {
        return values5;
    }

    public int[] getFilteredClasses() {
        return values6;
    }

    public int[] getUnfilteredClasses() {
        return values7;
    }

    public int[] getRunnableThreads() {
        return values8;
    }

    public int[] getWaitingThreads() {
        return values9;
    }

    public int[] getBlockedThreads() {
        return values10;
    }

    public int[] getNetIoThreads() {
        return values11;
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
        if (infoCount > 0) {
            infos = new ArrayList<TelemetryInfo>(infoCount);
            for (int i = 0; i < infoCount; i++) {
                TelemetryInfo info = new TelemetryInfo();
                info.read(input);
                infos.add(info);
            }
            telemetry.setTelemetryData(infos);
        }

        int size = readCount(input);
        int extraCounterCount = readCount(input);
        if (extraCounterCount > 0) {
            extraCounters = new ArrayList<int[]>(extraCounterCount);
            for (int i = 0; i < extraCounterCount; i++) {
                extraCounters.add(new int[size]);
            }
        }

        timestamps = new int[size];
        ids = new int[size];
        values1 = new int[size];

        values2 = new int[size];
        values3 = new int[size];
        values4 = new int[size];
        values5 = new int[size];
        values6 = new int[size];
        values7 = new int[size];
        values8 = new int[size];
        values9 = new int[size];
        values10 = new int[size];
        values11 = new int[size];

        for (int i = 0; i < size; i++) {
            timestamps[i] = (int)(input.readLong() / 10000);
            ids[i] = input.readInt();
            values1[i] = input.readInt();
            values2[i] = input.readInt();
            values3[i] = input.readInt();
            values4[i] = input.readInt();
            values5[i] = input.readInt();
            values6[i] = input.readInt();
            values7[i] = input.readInt();
            values8[i] = input.readInt();
            values9[i] = input.readInt();
            values10[i] = input.readInt();
            values11[i] = input.readInt();
            for (int j = 0; j < extraCounterCount; j++) {
                extraCounters.get(j)[i] = input.readInt();
            }
        }

        frames = readFrames(input);
    }

    public static EdgeStyle[] readFrames(DataInputStream2 input) throws IOException {
        int framesSize = readCount(input);
        EdgeStyle[] frames = new EdgeStyle[framesSize];
        for (int i = 0; i < framesSize; i++) {
            frames[i] = new EdgeStyle();
            frames[i].read(input);
        }
        return frames;
    }

    private static int readCount(DataInputStream2 input) throws IOException {
        int count = input.readInt();
        if (count < 0) {
            throw new IOException("Invalid element count: " + count);
        }
        return count;
    }

}
