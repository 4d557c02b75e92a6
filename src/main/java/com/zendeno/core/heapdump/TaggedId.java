/*
 * Carries a boxed id plus a short of flags. Unlike the read-only requests here, it can also be
 * written, in the same order as read: boxed id, then flags. The no-argument constructor leaves id
 * null for read to fill; the other constructor rejects a null id.
 */
package com.zendeno.core.heapdump;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.IOException;

public class TaggedId implements Request {

    private Long id;
    private short flags;

    public TaggedId() {
        super();
    }

    public TaggedId(Long id, short flags) {
        super();
        if (id == null)
            throw new IllegalArgumentException("id must not be null");
        this.id = id;
        this.flags = flags;
    }

    public Long getId() {
        return id;
    }

    public short getFlags() {
        return flags;
    }


    public void read(DataInputStream2 in) throws IOException {
        id = in.readLongObject();
        flags = in.readShort();
    }

    public void write(DataWriter out) throws IOException {
        out.writeLongObject(id);
        out.writeShort(flags);
    }

    public String toString() {
        return id + ", " + flags;
    }

}
