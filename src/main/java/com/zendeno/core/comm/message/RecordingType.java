/*
 * Method recording modes with wire ids and labels; only DYNAMIC_INSTRUMENTATION reports
 * isInstrumenting as true.
 */
package com.zendeno.core.comm.message;

public enum RecordingType {
    DYNAMIC_INSTRUMENTATION(1, "Dynamic Instrumentation", true),
    SAMPLING(3, "Sampling", false);

    private int id;
    private String label;
    private boolean instrumenting;

    public static RecordingType fromId(int id) {
        // Id 2 is treated as 1, so fromId(2) returns DYNAMIC_INSTRUMENTATION; any id other than 1,
        // 2 or 3 throws AssertionError.
        if (id == 2) id = 1;
        for (RecordingType type : values()) {
            if (type.getId() == id) return type;
        }

        throw new AssertionError("no method recording type with id " + id + " found");
    }

    private RecordingType(int id, String label, boolean instrumenting) {
        this.id = id;
        this.label = label;
        this.instrumenting = instrumenting;
    }

    public int getId() {
        return id;
    }

    public boolean isInstrumenting() {
        return instrumenting;
    }

    public String toString() {
        return label;
    }
}
