/*
 * Carries one communication occurrence to AgentComListener implementations, either as a typed
 * event with an optional BaseReply or as a progress report. The progress constructor fixes the
 * type to PROGRESS_INFO and leaves data null. The other constructor leaves progressState null, and
 * eventId and progress at zero.
 */
package com.zendeno.core.comm.events;

import com.zendeno.core.comm.messages.BaseReply;

import java.util.EventObject;

/**
 * An event which occurs during communication with the agent.
 */
public class AgentComEvent extends EventObject {

    public enum AgentComEventType {
        UNRECOVERABLE_ERROR,
        CONNECTION_ESTABLISHED,
        PARAMETERS_SET,
        CONNECTION_LOST,
        DATA_AVAILABLE,
        RETRYING,
        UNKNOWN_HOST,
        NO_VALID_PORT,        
        TIMED_OUT,
        INVALID_LICENSE,
        WRONG_LIBRARY_VERSION,
        INVALID_LIBRARY_VERSION_ANSWER,
        VM_STATE_CHANGED,
        PROGRESS_INFO
    }

    private AgentComEventType type;
    private BaseReply data;
    private ProgressState progressState;
    private int eventId, progress;

    public AgentComEvent(Object source, AgentComEventType type, BaseReply data) {
        super(source);

        this.type = type;
        this.data = data;
    }

    /**
     * Used for progress reports only; callers read getProgressState, getEventId and getProgress
     * when getType returns PROGRESS_INFO.
     */
    public AgentComEvent(Object source, ProgressState progressState, int eventId, int progress) {
        super(source);

        this.progressState = progressState;
        this.eventId = eventId;
        this.progress = progress;
        type = AgentComEventType.PROGRESS_INFO;
    }

    public AgentComEventType getType() {
        return type;
    }

    public BaseReply getData() {
        return data;
    }

    public int getProgress() {
        return progress;
    }

    public ProgressState getProgressState() {
        return progressState;
    }

    public int getEventId() {
        return eventId;
    }

    /**
     * Shows only the reply's class, not its contents, and drops the data part entirely when there
     * is no reply.
     */
    public String toString() {
        return "AgentComEvent: " + type + (data == null ? "" : ", data: " + data.getClass());        
    }

}
