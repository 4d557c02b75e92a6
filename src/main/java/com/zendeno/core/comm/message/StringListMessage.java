/*
 * Writes an int count, then passes each string to writeUTF; a null array writes count 0. Reading
 * is not supported.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.IOException;

public class StringListMessage implements Request {
    private String[] values;

    public StringListMessage(String[] values) {
        this.values = values;
    }

    public void read(DataInputStream2 in) throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * Synchronized on the instance, so concurrent calls on the same message run one after another.
     */
    public synchronized void write(DataWriter out) throws IOException {
        if (values == null) {
            out.writeInt(0);
        } else {
            out.writeInt(values.length);
            for (String value : values) {
                out.writeUTF(value);
            }
        }
    }
}
