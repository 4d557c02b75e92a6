/*
 * Immutable report of one progress step, holding the event it belongs to, its ProgressState stage
 * and a numeric progress value, for delivery to ProgressListener implementations.
 */
package com.zendeno.core.comm.events;

import java.util.EventObject;

public class ProgressEvent extends EventObject {
    private int eventId;
    private ProgressState progressState;
    private int progress;

    public ProgressEvent(Object source, int eventId, ProgressState progressState, int progress) {
        super(source);
        this.eventId = eventId;
        this.progressState = progressState;
        this.progress = progress;
    }

    public int getEventId() {
        return eventId;
    }

    public ProgressState getProgressState() {
        return progressState;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Lists all three fields, but the prefix text is ProgressAvailableEvent rather than the class
     * name.
     */
    public String toString() {
        return "ProgressAvailableEvent{" +
                "eventId=" + eventId +
                ", progressState=" + progressState +
                ", progress=" + progress +
                '}';
    }
}
