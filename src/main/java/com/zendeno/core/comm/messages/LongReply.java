package com.zendeno.core.comm.messages;

import com.zendeno.core.comm.DataInputStream2;

import java.io.IOException;

/**
 * Reply with one number.
 */
public class LongReply extends BaseReply {

    private long count;

    public void read(DataInputStream2 in) throws IOException {
        super.read(in);
        // One long follows the header and nothing else.
        count = in.readLong();
    }

    public long getCount() {
        return count;
    }
}
