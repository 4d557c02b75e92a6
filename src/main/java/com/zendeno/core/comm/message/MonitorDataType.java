/*
 * Kinds of monitor data with numeric ids 1 to 3; toString returns the display label rather than
 * the constant name.
 */
package com.zendeno.core.comm.message;

public enum MonitorDataType {
    MONITORS(1, "Monitors"),
    THREADS(2, "Threads"),    
    MONITOR_CLASSES(3, "Classes of monitors");

    private int id;
    private String label;

    private MonitorDataType(int id, String label) {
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
