/*
 * Holds a typed collection of ids exposed through getIds. Both read and write throw
 * UnsupportedOperationException, so it cannot be serialized and only carries ids to code that
 * reads them.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;

import java.io.IOException;
import java.util.Collection;

public class IdCollectionMessage extends Message {
    private Collection<Long> ids;

    public IdCollectionMessage(int typeId, Collection<Long> ids) {
        super(typeId);
        this.ids = ids;
    }

    public void read(DataInputStream2 in) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void write(DataWriter out) throws IOException {
        throw new UnsupportedOperationException();
    }

    public Collection<Long> getIds() {
        return ids;
    }
}
