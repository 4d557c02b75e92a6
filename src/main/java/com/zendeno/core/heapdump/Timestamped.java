/*
 * Holds one boxed time value that read fills from the stream and subclasses can reach directly. It
 * is null until read or setTime runs, and writing throws.
 */
package com.zendeno.core.heapdump;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.IOException;

public class Timestamped implements Request {

    protected Long time;

    public Long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void read(DataInputStream2 in) throws IOException {
        time = in.readLongObject();
    }

    public void write(DataWriter out) throws IOException {
        throw new UnsupportedOperationException();
    }

}
