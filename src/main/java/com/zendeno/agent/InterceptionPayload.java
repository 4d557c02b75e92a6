package com.zendeno.agent;

import com.zendeno.api.agent.interceptor.PayloadInfo;

/**
 * Payload that a custom interceptor creates for the current call; its type is the id under which
 * the interceptor is registered.
 */
public class InterceptionPayload extends BasePayloadInfo implements PayloadInfo {

    private final String description;
    private final Object payload;
    private final int type;

    public InterceptionPayload(String description, Object payload, int type) {
        this.description = description;
        this.payload = payload;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        // A null description is reported as an empty string, so callers need no null check.
        return description == null ? "" : description;
    }
}
