package com.zendeno.core.comm.events;

import com.zendeno.core.comm.messages.BaseReply;

import java.util.EventObject;

/**
 * Wraps one reply delivered to DataAvailableListener.
 */
public class DataAvailableEvent extends EventObject {

    private BaseReply data;

    public DataAvailableEvent(Object source, BaseReply data) {
        super(source);
        this.data = data;
    }

    public BaseReply getData() {
        return data;
    }

    /**
     * Returns -1 when there is no reply; otherwise the id of the command the reply answers.
     */
    public int getRequestId() {
        return data == null ? -1 : data.getRequestId();
    }

}
