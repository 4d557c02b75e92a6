/*
 * Enumerates bookmark kinds, each tying a numeric code to a display label, a color and a stroke
 * taken from EdgeStyle. Start and stop pairs share one color and differ only in stroke: solid for
 * a start or a single event, dashed for a stop. fromCode maps a code back to its constant, and
 * toString yields the label, so a constant prints as its user-facing text.
 */
package com.zendeno.core.heapdump;

import java.awt.BasicStroke;
import java.awt.Color;

/**
 * A bookmark enum.
 */
public enum BookmarkType {

    RECORD_CPU_START(1, "Started CPU recording", EdgeStyle.PURPLE, EdgeStyle.SOLID_STROKE),
    RECORD_CPU_STOP(2, "Stopped CPU recording", EdgeStyle.PURPLE, EdgeStyle.DASHED_STROKE),
    RECORD_MEMORY_START(3, "Started allocation recording", EdgeStyle.TEAL, EdgeStyle.SOLID_STROKE),
    RECORD_MEMORY_STOP(4, "Stopped allocation recording", EdgeStyle.TEAL, EdgeStyle.DASHED_STROKE),
    INTERACTIVE(5, "Unnamed bookmark", EdgeStyle.RED, EdgeStyle.SOLID_STROKE),
    API(6, "Unnamed bookmark created by profiling API", EdgeStyle.BRIGHT_RED, EdgeStyle.SOLID_STROKE),
    CALL_TRACING_START(7, "Started call tracing", EdgeStyle.LIGHT_BLUE, EdgeStyle.SOLID_STROKE),
    CALL_TRACING_STOP(8, "Stopped call tracing", EdgeStyle.LIGHT_BLUE, EdgeStyle.DASHED_STROKE),
    SNAPSHOT_SAVED(9, "Saved snapshot to disk", EdgeStyle.BLUE, EdgeStyle.SOLID_STROKE),
    HEAP_DUMP(10, "Heap walker snapshot taken", EdgeStyle.ORANGE, EdgeStyle.SOLID_STROKE),
    TRIGGERS_ENABLE(11, "Enabled triggers", EdgeStyle.MAROON, EdgeStyle.SOLID_STROKE),
    TRIGGERS_DISABLE(12, "Disabled triggers", EdgeStyle.MAROON, EdgeStyle.DASHED_STROKE),
    METHOD_STATS_START(13, "Started method statistics recording", EdgeStyle.DARK_PURPLE, EdgeStyle.SOLID_STROKE),
    METHOD_STATS_STOP(14, "Stopped method statistcs recording", EdgeStyle.DARK_PURPLE, EdgeStyle.DASHED_STROKE),
    PROFILING_SETTINGS_UPDATED(15, "Profiling settings were updated", EdgeStyle.GRAY, EdgeStyle.SOLID_STROKE),
    RECORD_MONITORS_START(16, "Started monitor event recording", EdgeStyle.YELLOW_GREEN, EdgeStyle.SOLID_STROKE),
    RECORD_MONITORS_STOP(17, "Stopped monitor event recording", EdgeStyle.YELLOW_GREEN, EdgeStyle.DASHED_STROKE),
    THREAD_DUMP(18, "Thread dump taken", EdgeStyle.GREEN, EdgeStyle.SOLID_STROKE),
    ;

    private int code;
    private String label;
    private Color color;
    private BasicStroke stroke;


    /**
     * Scans all constants linearly and returns the first with a matching code. Codes 1 to 18 each
     * map to one constant; any other value, such as 0 or 19, throws an AssertionError rather than
     * returning null.
     */
    public static BookmarkType fromCode(int code) {
        for (BookmarkType e : values()) {
            if (e.getCode() == code)
                return e;
        }

        throw new AssertionError("no bookmark type with id " + code + " found");
    }


    /**
     * Stores the four attributes unchanged; nothing reassigns them after construction.
     */
    private BookmarkType(int code, String label, Color color, BasicStroke stroke) {
        this.code = code;
        this.label = label;
        this.color = color;
        this.stroke = stroke;
    }


    public int getCode() {
        return code;
    }


    public String getLabel() {
        return label;
    }


    public Color getColor() {
        return color;
    }


    public BasicStroke getStroke() {
        return stroke;
    }


    /**
     * Returns the label, not the constant name, so RECORD_CPU_START prints as "Started CPU
     * recording".
     */
    public String toString() {
        return label;
    }

}
