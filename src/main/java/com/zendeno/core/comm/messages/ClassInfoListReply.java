package com.zendeno.core.comm.messages;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heapdump.MonitorUsageStatsEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Monitor usage statistics, one entry per monitor, monitor class or thread as requested.
 */
public class ClassInfoListReply extends BaseReply {

    /**
     * read appends to this list and never clears it.
     */
    private final List<MonitorUsageStatsEntry> classInfos = new ArrayList<MonitorUsageStatsEntry>();

    public void read(DataInputStream2 in) throws IOException {
        super.read(in);
        // Each entry is preceded by a true flag and a false flag ends the list, so an empty list
        // is a single false.
        while (in.readBoolean()) {
            MonitorUsageStatsEntry entry = new MonitorUsageStatsEntry();
            entry.readFrom(in);
            classInfos.add(entry);
        }
    }

    public List<MonitorUsageStatsEntry> getClassInfos() {
        return classInfos;
    }
}
