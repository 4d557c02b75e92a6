package com.zendeno.core.comm;

import java.io.IOException;

/**
 * Payload of a command. readFrom and writeTo must handle fields in the same order. A payload
 * implements either readFrom and writeTo or read and write; each pair stands in for the other.
 */
public interface Request {

    default void readFrom(DataInputStream2 input) throws IOException {
        read(input);
    }

    default void writeTo(DataWriter output) throws IOException {
        write(output);
    }

    default void read(DataInputStream2 input) throws IOException {
        readFrom(input);
    }

    default void write(DataWriter output) throws IOException {
        writeTo(output);
    }

}
