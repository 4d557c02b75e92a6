package com.zendeno.core.comm.messages;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heapdump.AnnotatedPayloads;
import com.zendeno.core.heapdump.CallTreeNode;

import java.io.IOException;

/**
 * Reply carrying a call tree; an extended tree also carries the payloads of its nodes.
 */
public abstract class AbstractDetailReply extends CompressedReply {

    private CallTreeNode detail;

    protected abstract boolean isExtended();

    public void read(DataInputStream2 in) throws IOException {
        super.read(in);
        // A flag byte of 1 announces a tree. Any other value leaves the detail null, and all four
        // getters then return null.
        if (in.readByte() == 1) {
            // The node type must be chosen before reading, because the extended form carries
            // payloads in the stream.
            detail = isExtended() ? new AnnotatedPayloads() : new CallTreeNode();
            detail.read(in);
        }
    }

    public CallTreeNode getDetail() {
        return detail;
    }

    public CallTreeNode getContent() {
        return detail;
    }

    public CallTreeNode getTree() {
        return detail;
    }

    public CallTreeNode getRoot() {
        return detail;
    }
}
