package com.zendeno.api.platform.structures;

import com.zendeno.api.platform.connection.Connection;
import com.zendeno.api.platform.descriptors.Descriptor;

/**
 * A measured value: a time or a size, how often it was measured, and where.
 */
public interface ProfilingValue {

    /**
     * Needs a Connection to give its descriptor. The line number is a short and the value a long.
     */
    Descriptor getDescriptor(Connection connection);

    short getLineNumber();

    long getValue();

    int getCount();
}
