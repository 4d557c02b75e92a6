/*
 * Writes type code 6, then the count, the enabled flag and a short-prefixed list of ids. Reading
 * is not supported.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;

import java.io.IOException;
import java.util.List;

public class IdListMessage extends Message {
    private static final int TYPE_CODE = 6;

    private List<Long> ids;
    private int count;
    private boolean enabled;

    public IdListMessage(int typeId, List<Long> ids, int count, boolean enabled) {
        super(typeId);
        this.ids = ids;
        // count is stored and written exactly as given and does not depend on ids.size(), which is
        // written separately.
        this.count = count;
        this.enabled = enabled;
    }

    public void read(DataInputStream2 in) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void write(DataWriter out) throws IOException {
        super.write(out);

        out.writeByte(TYPE_CODE);
        out.writeInt(count);
        out.writeBoolean(enabled);

        // A null list writes a zero count, the same as an empty list.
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
