/*
 * Describes a reference between two objects, with a size and a count, read from a DataInputStream2
 * in the order source id, target id, size, count. The user object is a free slot for callers to
 * attach their own data and is not read from the stream.
 */
package com.zendeno.core.heapdump;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.IOException;

/**
 * Reference information
 */
public class ReferenceEntry implements Request {

    public void readFrom(DataInputStream2 in) throws IOException {
        this.fromId = in.readId();
        this.toId = in.readId();
        this.size = in.readLong();
        this.count = in.readInt();
    }

    public void writeTo(DataWriter dataWriter) throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * return the ID of the source object
     */
    public Long getFromId() {
        return this.fromId;
    }

    /**
     * return the ID of the target object
     */
    public Long getToId() {
        return this.toId;
    }

    public long getSize() {
        return this.size;
    }

    public int getCount() {
        return this.count;
    }

    /**
     * a user object that may be set by the caller
     */
    public Object getUserObject() {
        return this.userObject;
    }

    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }

    @Override
    public String toString() {
        // Printed as source -> target: size (count), e.g. 5 -> 9: 128 (2).
        return this.fromId + " -> " + this.toId + ": " + this.size + " (" + this.count + ")";
    }

    private Long fromId;
    private Long toId;
    private long size;
    private int count;
    /**
     * Kept only in memory; readFrom never touches it.
     */
    private Object userObject;
}
