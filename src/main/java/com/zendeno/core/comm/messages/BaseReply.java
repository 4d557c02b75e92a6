package com.zendeno.core.comm.messages;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.Request;
import com.zendeno.core.comm.RequestType;

import java.io.IOException;

/**
 * A reply of the agent or of a local heap source. Every reply starts with its id, the time it was
 * made, and the id of the command it answers. A compressed reply is followed in the
 * stream by method data and a reply with a call tree by class data; a partial reply is followed
 * by thread descriptions.
 */
public abstract class BaseReply implements Request {

    private RequestType header;
    private int requestId;
    private long id;

    /**
     * Only the id and the request id come from the stream; the header is set through setHeader.
     */
    public void read(DataInputStream2 in) throws IOException {
        id = in.readLong();
        requestId = in.readInt();
    }

    /**
     * By default this follows isPersistent, so a subclass that overrides only isPersistent changes
     * this answer too.
     */
    public boolean isCompressed() {
        return isPersistent();
    }

    /**
     * Likewise follows hasSizeInfo unless a subclass overrides it.
     */
    public boolean hasCallTree() {
        return hasSizeInfo();
    }

    public boolean isPersistent() {
        return false;
    }

    public boolean hasSizeInfo() {
        return false;
    }

    public boolean isPartial() {
        return false;
    }

    public RequestType getHeader() {
        return header;
    }

    public void setHeader(RequestType header) {
        this.header = header;
    }

    /**
     * The id of the command this reply answers.
     */
    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
