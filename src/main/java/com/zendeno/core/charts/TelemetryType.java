/*
 * Lists the chart kinds, each with a display label, the chart class to build and a configuration
 * key. createTelemetry builds a chart reflectively through that class's public Toggle constructor
 * and wraps any failure in a RuntimeException.
 */
package com.zendeno.core.charts;

import com.zendeno.core.timeline.Toggle;

public enum TelemetryType 
{
    /**
     * HEAP_STATISTICS builds MemoryPoolsTelemetry, while MemoryTelemetry, which is used for its
     * pools, reports the same type.
     */
    HEAP_STATISTICS("Memory", MemoryPoolsTelemetry.class, "TelemetryHeap"),
    OBJECT_STATISTICS("Recorded Objects", ObjectTelemetry.class, "TelemetryObjects"),
    RECORDED_THROUGHPUT("Recorded Throughput", ThroughputTelemetry.class, "TelemetryThroughput"),
    CLASS_STATISTICS("Classes", ClassTelemetry.class, "TelemetryClasses"),
    THREAD_STATISTICS("Threads", ThreadTelemetry.class, "TelemetryThreads"),
    GC_STATISTICS("GC Activity", GcTelemetry.class, "TelemetryGC"),
    CPU_LOAD("CPU Load", CpuLoadChart.class, "TelemetryCPU"),
    CLASS_TRACKER("Class Tracker", ClassTrackerTelemetry.class, "ClassTracker"),
    ;

    private String label;
    private Class<? extends TelemetryBase> telemetryClass;
    private String configKey;

    public static TelemetryType[] getStandardTypes()
    {
        // All types except CLASS_TRACKER, in a new array on each call.
        return new TelemetryType[] {HEAP_STATISTICS, OBJECT_STATISTICS, RECORDED_THROUGHPUT, CLASS_STATISTICS,
                THREAD_STATISTICS, GC_STATISTICS, CPU_LOAD};
    }

    private TelemetryType(String label, Class<? extends TelemetryBase> telemetryClass, String configKey)
    {
        this.label = label;
        this.configKey = configKey;
        this.telemetryClass = telemetryClass;
    }

    public String getLabel()
    {
        return label;
    }

    public String getConfigKey()
    {
        return configKey;
    }

    public TelemetryBase createTelemetry(Toggle toggle)
    {
        try
        {
            return telemetryClass.getConstructor(Toggle.class).newInstance(toggle);
        } catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public String toString()
    {
        return label;
    }

    public boolean isAvailable(int version)
    {
        // GC activity and CPU load need version 14 or later; every other type is available at any
        // version.
        if (this == GC_STATISTICS || this == CPU_LOAD)
            return version >= 14;
        return true;
    }
}
