package com.zendeno.core.comm;

import java.io.DataOutput;
import java.io.IOException;

/**
 * DataOutput extended with one extra long writer, writeLong2.
 */
public interface DataWriter extends DataOutput {

    void writeLong2(long l) throws IOException;

    /**
     * Writes an object id of the id size.
     */
    default void writeId(long id) throws IOException {
        writeLong2(id);
    }

    default void writeLongObject(Long id) throws IOException {
        writeLong2(id);
    }

    default void writeObjectId(long id) throws IOException {
        writeLong2(id);
    }

}
