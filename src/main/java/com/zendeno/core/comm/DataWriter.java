package com.zendeno.core.comm;

import java.io.DataOutput;
import java.io.IOException;

/**
 * DataOutput extended with a writer of pointers (object ids), writePointer.
 */
public interface DataWriter extends DataOutput {

    void writePointer(long l) throws IOException;

    /**
     * Writes an object id of the id size.
     */
    default void writeId(long id) throws IOException {
        writePointer(id);
    }

    default void writeLongObject(Long id) throws IOException {
        writePointer(id);
    }

    default void writeObjectId(long id) throws IOException {
        writePointer(id);
    }

}
