/*
 * Lists the recording kinds. Each has a display text, a key used as the child element name when
 * recording commands are saved, and a resettable flag. toString returns the display text, which
 * error messages also use.
 */
package com.zendeno.frontend.commands;

public enum RecordingType {
    /**
     * Only CPU and ALLOCATION are marked resettable, so StartRecordingCommand accepts a reset
     * setting for these two types alone.
     */
    CPU("Cpu data", "cpu", true),
    ALLOCATION("Allocation data", "allocation", true),
    THREAD("Thread data", "thread", false),
    VM_TELEMETRY("VM telemetry data", "telemetry", false),
    METHOD_STATS("Method statistics", "methodStats", false);

    private String description;
    private String key;
    private boolean resettable;

    private RecordingType(String description, String key, boolean resettable) {
        this.description = description;
        this.key = key;
        this.resettable = resettable;
    }

    public String getKey() {
        return key;
    }

    public boolean isResettable() {
        return resettable;
    }

    @Override
    public String toString() {
        return description;
    }

}
