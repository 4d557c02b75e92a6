/*
 * Holds an id with hit and miss counts, read from a DataInputStream2 as an id followed by two
 * ints.
 */
package com.zendeno.core.heapdump;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.IOException;

public class ThreadCountEntry implements Request {

    public Long getId() {
        return this.id;
    }

    public int getHits() {
        return this.hits;
    }

    public int getMisses() {
        return this.misses;
    }

    public void readFrom(DataInputStream2 in) throws IOException {
        // The read order is id, then hits, then misses; swapping the two int reads would exchange
        // the counts without any error.
        this.id = in.readId();
        this.hits = in.readInt();
        this.misses = in.readInt();
    }

    public void writeTo(DataWriter dataWriter) throws IOException {
        throw new UnsupportedOperationException();
    }

    private Long id;
    private int hits;
    private int misses;
}
