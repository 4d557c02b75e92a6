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

    /**
     * Reads the id, then hits, then misses, in wire order. Writing is not supported.
     */
    public void readFrom(DataInputStream2 inputStream2) throws IOException {
        this.id = inputStream2.readId();
        this.hits = inputStream2.readInt();
        this.misses = inputStream2.readInt();
    }

    public void writeTo(DataWriter dataWriter) throws IOException {
        throw new UnsupportedOperationException();
    }

    private Long id;
    private int hits;
    private int misses;
}
