/*
 * Message that holds a SortOrder under a type code for use in memory. Both read and write throw
 * UnsupportedOperationException, so it cannot be serialized through these methods.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.heapdump.SortOrder;

import java.io.IOException;

public class ProbePacket extends Message {
    private SortOrder probe;

    public ProbePacket(int type, SortOrder probe) {
        super(type);
        this.probe = probe;
    }

    @Override
    public void read(DataInputStream2 in) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void write(DataWriter out) throws IOException {
        throw new UnsupportedOperationException();
    }

    public SortOrder getProbe() {
        return probe;
    }
}
