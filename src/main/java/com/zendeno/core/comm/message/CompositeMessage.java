/*
 * Writes a list of IntPair children after type code 8, with each child prefixed by true and a
 * single false ending the list. Reading is not supported.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.heapdump.IntPair;

import java.io.IOException;
import java.util.List;

public class CompositeMessage extends Message {
    private static final int TYPE_CODE = 8;

    private List<IntPair> children;

    public CompositeMessage(int typeId, List<IntPair> children) {
        super(typeId);
        this.children = children;
    }

    public void read(DataInputStream2 in) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void write(DataWriter out) throws IOException {
        // Message.write writes nothing, so the type code is the first byte.
        super.write(out);

        out.writeByte(TYPE_CODE);

        // A null list writes only the terminating false, which is the same bytes as an empty list.
        if (children != null) {
            for (IntPair child : children) {
                out.writeBoolean(true);
                child.writeTo(out);
            }
        }

        out.writeBoolean(false);
    }

    public List<IntPair> getChildren() {
        return children;
    }
}
