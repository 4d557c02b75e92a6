package com.zendeno.core.comm;

import java.io.DataInput;
import java.io.IOException;

/**
 * DataInput extended with extra long reads and the pointer (object id) size.
 */
public interface DataInputStream2 extends DataInput {

    long readPointer() throws IOException;

    long readLongOfSize(int bytes) throws IOException;

    int getPointerSize();

    /**
     * Reads an object id of the id size, which getPointerSize() gives.
     */
    default long readId() throws IOException {
        return readPointer();
    }

    default long readObjectId() throws IOException {
        return readPointer();
    }

    default Long readLongObject() throws IOException {
        return readPointer();
    }

    default int getObjectIdSize() {
        return getPointerSize();
    }

    default long readSizedLong(int bytes) throws IOException {
        return readLongOfSize(bytes);
    }

    /**
     * Reads a long written in groups of seven bits, low group first; a set high bit means that
     * another group follows.
     */
    default long readCompactLong() throws IOException {
        long value = 0;
        int shift = 0;
        int b;
        do {
            b = readUnsignedByte();
            value |= (long) (b & 0x7f) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

}
