/*
 * Reads a stream of ClassHeapStats records after the base reply header and keeps them in a hash
 * set that subclasses build on. The reply reports itself as uncompressed and as holding a call
 * tree.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heapdump.ClassHeapStats;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public abstract class EntrySetResponse extends BaseReply {

    private Set<ClassHeapStats> entries = new HashSet<ClassHeapStats>();

    @Override
    public boolean isCompressed() {
        return false;
    }

    @Override
    public boolean hasCallTree() {
        return true;
    }

    public Set<ClassHeapStats> getEntries() {
        return entries;
    }

    @Override
    public void read(DataInputStream2 input) throws IOException {
        super.read(input);
        readEntries(input, entries);
    }

    protected static void readEntries(DataInputStream2 input, Set<ClassHeapStats> entries) throws IOException {
        // A marker byte comes before each record, and any value other than 1 ends the list.
        while (input.readByte() == 1) {
            ClassHeapStats val = new ClassHeapStats();
            val.read(input);

            // Removing first replaces any entry that equals the new one under
            // ClassHeapStats.equals, so a later record wins over an earlier one. A record with
            // zero instances only deletes and is not re-added.
            entries.remove(val);

            if (val.getInstanceCount() > 0) {
                entries.add(val);
            }
        }
    }

}
