package com.zendeno.core.comm;

import java.io.DataInput;
import java.io.IOException;

/**
 * DataInput extended with extra long reads and a count of remaining bytes.
 */
public interface DataInputStream2 extends DataInput {

    long readLong2() throws IOException;

    long readLongOfSize(int bytes) throws IOException;

    int remaining();

}
