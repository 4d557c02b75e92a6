/*
 * Base request holding a type id that write does not serialize. Subclasses call super.write first,
 * which writes nothing, and then write their own fields. Reading throws
 * UnsupportedOperationException.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.IOException;

public class Message implements Request {
    private int typeId;

    public Message(int typeId) {
        this.typeId = typeId;
    }

    public void read(DataInputStream2 in) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void write(DataWriter out) throws IOException {
    }

    public int getTypeId() {
        return typeId;
    }

    /**
     * The type id can be changed after construction.
     */
    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
}
