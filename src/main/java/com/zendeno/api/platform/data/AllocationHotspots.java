package com.zendeno.api.platform.data;

import com.zendeno.api.platform.structures.ProfilingValue;

import java.util.List;

/**
 * The places where the most memory was allocated.
 */
public interface AllocationHotspots {

    /**
     * Each hotspot is a ProfilingValue, and getTotalSize gives the overall size as a long.
     */
    List<ProfilingValue> getAllocationHotspots();

    long getTotalSize();
}
