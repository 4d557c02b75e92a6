/*
 * Pairs an integer id with a call tree read from the stream. A presence byte of 1 precedes the
 * tree; otherwise data stays an empty CallTreeNode, so getData is never null after read.
 */
package com.zendeno.core.heapdump;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.IOException;

public class Snapshot implements Request {

    private Integer id;
    private CallTreeNode data;
    
    public void read(DataInputStream2 in) throws IOException {
        id = in.readInt();
        data = new CallTreeNode();
        if (in.readByte() == 1) {
            data.read(in);
        }
    }

    public void write(DataWriter out) throws IOException {
        throw new UnsupportedOperationException();
    }

    public Integer getId() {
        return id;
    }

    public CallTreeNode getData() {
        return data;
    }

    public String toString() {
        return id + ":\n" + data.toString() + "\n";
    }

}
