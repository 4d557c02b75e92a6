package com.zendeno.core.comm.messages;

/**
 * A reply that is followed in the stream by method data and class data.
 */
public abstract class CompressedReply extends BaseReply {

    /**
     * Always true here, whatever isPersistent answers.
     */
    public boolean isCompressed() {
        return true;
    }

    public boolean hasCallTree() {
        return true;
    }
}
