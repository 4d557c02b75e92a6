/*
 * String identifiers for the frontend's views, plus one query through which an implementer reports
 * whether the view with a given id is enabled.
 */
package com.zendeno.frontend.views;

public interface ViewRegistry {

    String THREADS = "threads";
    String MONITOR_CURRENT = "monitorCurrent";
    String MONITOR_HISTORY = "monitorHistory";
    String CPU = "cpu";
    String CPU_INVOCATION = "cpuInvocation";
    String CPU_HOTSPOTS = "cpuHotspots";
    String HEAP_USAGE = "heapUsage";
    String ALL_OBJECTS = "allObjects";
    String TELEMETRY = "telemetry";
    String ALLOCATIONS = "allocations";

    boolean isViewEnabled(String viewId);
}
