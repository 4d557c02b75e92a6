package com.zendeno.core.heapdump;

import com.zendeno.core.comm.DataInputStream2;

import java.io.IOException;

/**
 * Reference held in a class's constant pool: the id of the referenced object and the pool index.
 */
public class IndexedReference extends Timestamped {

    private int index;

    public IndexedReference() {
    }

    public IndexedReference(long id) {
        // The inherited time field holds the referenced object's id.
        time = id;
    }

    public int getIndex() {
        return index;
    }

    public void read(DataInputStream2 in) throws IOException {
        // The inherited part is read first, then the pool index, in the order of the record.
        super.read(in);
        index = in.readInt();
    }
}
