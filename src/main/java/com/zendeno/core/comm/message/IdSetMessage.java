/*
 * Writes a boolean flag followed by a short count and each id of the set; for example, flag true
 * with ids {5, 9} gives true, 2, then both ids. Ids go out in the set's iteration order, and
 * reading is not supported.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.IOException;
import java.util.Set;

public class IdSetMessage implements Request {
    private boolean flag;
    private Set<Long> ids;

    public IdSetMessage(boolean flag, Set<Long> ids) {
        this.flag = flag;
        this.ids = ids;
    }

    public void read(DataInputStream2 in) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void write(DataWriter out) throws IOException {
        out.writeBoolean(flag);

        // Null ids write count 0.
        if (ids == null) {
            out.writeShort(0);
        } else {
            out.writeShort(ids.size());
            for (Long id : ids) {
                out.writeId(id);
            }
        }
    }
}
