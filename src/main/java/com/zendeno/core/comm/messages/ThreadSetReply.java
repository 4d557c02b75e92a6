package com.zendeno.core.comm.messages;

import com.zendeno.api.platform.structures.ThreadInfo;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heapdump.EdgeStyle;
import com.zendeno.core.heapdump.ThreadSnapshot;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Descriptions of the threads of the profiled VM, together with the bookmarks recorded since the
 * last reply.
 */
public class ThreadSetReply extends BaseReply {

    private final List<ThreadSnapshot> threads = new ArrayList<ThreadSnapshot>();
    private final List<EdgeStyle> samples = new ArrayList<EdgeStyle>();

    public void read(DataInputStream2 in) throws IOException {
        super.read(in);
        // Threads come first, then samples; each list ends with a false flag.
        while (in.readBoolean()) {
            ThreadSnapshot thread = new ThreadSnapshot();
            thread.readFrom(in);
            threads.add(thread);
        }
        while (in.readBoolean()) {
            EdgeStyle sample = new EdgeStyle();
            sample.read(in);
            samples.add(sample);
        }
    }

    public ThreadInfo[] getThreadInfos() {
        // Builds a new array on each call, so changing it leaves the reply alone.
        return threads.toArray(new ThreadInfo[threads.size()]);
    }

    public EdgeStyle[] getSamples() {
        return samples.toArray(new EdgeStyle[samples.size()]);
    }
}
