package com.zendeno.core.comm;

import java.io.IOException;

/**
 * Payload of a command. readFrom and writeTo must handle fields in the same order.
 */
public interface Request {

    void readFrom(DataInputStream2 input) throws IOException;

    void writeTo(DataWriter output) throws IOException;

}
