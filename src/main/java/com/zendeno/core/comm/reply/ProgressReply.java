package com.zendeno.core.comm.reply;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.message.ProfilingConfig;
import com.zendeno.core.comm.messages.BaseReply;

import java.io.IOException;

/**
 * The profiling settings that the agent runs with.
 */
public class ProgressReply extends BaseReply {

    /**
     * Created up front and filled in place by read, so the getter never returns null.
     */
    private final ProfilingConfig data = new ProfilingConfig();

    public void read(DataInputStream2 in) throws IOException {
        super.read(in);
        data.readFrom(in);
    }

    public ProfilingConfig getData() {
        return data;
    }
}
