package com.zendeno.core.comm;

import java.io.DataOutput;
import java.io.IOException;

/**
 * DataOutput extended with one extra long writer, writeLong2.
 */
public interface DataWriter extends DataOutput {

    void writeLong2(long l) throws IOException;

}
