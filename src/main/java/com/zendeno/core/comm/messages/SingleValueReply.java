package com.zendeno.core.comm.messages;

import com.zendeno.core.heapdump.ClassDump;

/**
 * Reply carrying the class object of one class.
 */
public class SingleValueReply extends BaseReply {

    private final ClassDump value;

    /**
     * Holds the class object as given; nothing is read from the stream.
     */
    public SingleValueReply(ClassDump value) {
        this.value = value;
    }

    public ClassDump getValue() {
        return value;
    }
}
