package com.zendeno.core.comm.messages;

/**
 * Reply carrying a call tree without payloads.
 */
public abstract class SingleDetailReply extends AbstractDetailReply {

    /**
     * Plain call tree nodes are always read, never payload-carrying ones.
     */
    protected boolean isExtended() {
        return false;
    }
}
