/*
 * Sends one long value through writeId and nothing else, with no type code or prefix. Reading is
 * not supported, and getValue returns the value given to the constructor.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.IOException;

public class LongMessage implements Request {
    private long value;

    public LongMessage(long value) {
        this.value = value;
    }

    public void read(DataInputStream2 in) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void write(DataWriter out) throws IOException {
        out.writeId(value);
    }

    public long getValue() {
        return value;
    }
}
