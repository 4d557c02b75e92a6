/*
 * Outgoing request that carries a name and a boolean. writeTo emits the name with writeUTF
 * followed by the flag, and readFrom throws UnsupportedOperationException, so instances only go
 * out.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.IOException;

public class NamedFlagPacket implements Request {
    private String name;
    private boolean includeChildren;

    public NamedFlagPacket(String name, boolean includeChildren) {
        this.name = name;
        this.includeChildren = includeChildren;
    }

    public void readFrom(DataInputStream2 in) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void writeTo(DataWriter out) throws IOException {
        out.writeUTF(name);
        out.writeBoolean(includeChildren);
    }
}
