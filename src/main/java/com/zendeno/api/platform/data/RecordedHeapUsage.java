package com.zendeno.api.platform.data;

import com.zendeno.api.platform.structures.HeapValue;

import java.util.Set;

/**
 * Instances of the recorded objects per class, those garbage collected and those still alive.
 */
public interface RecordedHeapUsage {

    /**
     * The values recorded as garbage collected; getHeapValuesLive gives the live ones.
     */
    Set<HeapValue> getHeapValuesGC();

    Set<HeapValue> getHeapValuesLive();
}
