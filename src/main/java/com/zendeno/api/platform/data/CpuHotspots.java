package com.zendeno.api.platform.data;

import com.zendeno.api.platform.structures.ProfilingValue;

import java.util.List;

/**
 * The methods where the most time was spent.
 */
public interface CpuHotspots {

    /**
     * Each hotspot is a ProfilingValue, and getTotalTime gives the overall time as a long.
     */
    List<ProfilingValue> getHotspots();

    long getTotalTime();
}
