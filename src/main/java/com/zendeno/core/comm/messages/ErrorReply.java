package com.zendeno.core.comm.messages;

/**
 * Carries the error that ended a connection.
 */
public class ErrorReply extends BaseReply {

    private final Throwable error;

    /**
     * Kept as given; nothing is read from the stream.
     */
    public ErrorReply(Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
