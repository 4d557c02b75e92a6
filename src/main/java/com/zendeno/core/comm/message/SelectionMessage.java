/*
 * Writes type code 4, the limit and a short-prefixed list of selection entries. Each entry writes
 * its included flag, a short item count and each TaggedId. Reading is not supported.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.heapdump.TaggedId;

import java.io.IOException;
import java.util.List;

public class SelectionMessage extends Message {
    private static final int TYPE_CODE = 4;

    private List<SelectionEntry> entries;
    private int limit;

    public SelectionMessage(int typeId, List<SelectionEntry> entries, int limit) {
        super(typeId);
        this.entries = entries;
        this.limit = limit;
    }

    public void read(DataInputStream2 in) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void write(DataWriter out) throws IOException {
        super.write(out);

        out.writeByte(TYPE_CODE);
        out.writeInt(limit);

        // A null entry list writes count 0, but each entry uses its own items list without a
        // check, so that list must be non-null.
        if (entries == null) {
            out.writeShort(0);
        } else {
            out.writeShort(entries.size());
            for (SelectionEntry entry : entries) {
                entry.write(out);
            }
        }
    }

    /**
     * One group of tagged ids marked as included or not; for example, two items with included
     * false write false, 2, then both items.
     */
    public static class SelectionEntry {
        private List<TaggedId> items;
        private boolean included;

        public SelectionEntry(List<TaggedId> items, boolean included) {
            this.items = items;
            this.included = included;
        }

        public void write(DataWriter out) throws IOException {
            out.writeBoolean(included);
            out.writeShort(items.size());
            for (TaggedId item : items) {
                item.write(out);
            }
        }
    }
}
