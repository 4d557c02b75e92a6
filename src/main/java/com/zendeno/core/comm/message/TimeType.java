/*
 * Time measurement kinds with ids 1 and 2; fromId looks an id up among the constants and throws
 * AssertionError for any other value, such as 3.
 */
package com.zendeno.core.comm.message;

public enum TimeType {
    ELAPSED(1, "Elapsed time"),
    ESTIMATED_CPU(2, "Estimated CPU time");

    private int id;
    private String label;

    public static TimeType fromId(int id) {
        for (TimeType type : values()) {
            if (type.getId() == id) return type;
        }

        throw new AssertionError("no time type with id " + id + " found");
    }

    private TimeType(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String toString() {
        return label;
    }
}
