package com.zendeno.api.platform.connection;

import com.zendeno.api.platform.data.AllocationHotspots;
import com.zendeno.api.platform.data.CpuHotspots;
import com.zendeno.api.platform.data.InterceptorsInfo;
import com.zendeno.api.platform.data.RecordedHeapUsage;
import com.zendeno.api.platform.descriptors.Descriptor;
import com.zendeno.api.platform.descriptors.PayloadDescriptor;
import com.zendeno.api.platform.parameters.Aggregation;
import com.zendeno.api.platform.parameters.Liveness;
import com.zendeno.api.platform.parameters.ThreadStatus;
import com.zendeno.api.platform.structures.HeapValue;
import com.zendeno.api.platform.structures.ProfilingValue;
import com.zendeno.api.platform.structures.ThreadInfo;
import com.zendeno.api.platform.structures.Tree;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * A connection to a profiled VM or to a snapshot, through which its data is queried.
 */
public interface Connection {

    /**
     * Closes the connection to the profiled VM or snapshot.
     */
    void close();

    void recordCpuData(boolean onOff);

    void recordAllocations(boolean onOff);

    InterceptorsInfo getInterceptorsInfo();

    Set<HeapValue> getTotalHeapUsage();

    RecordedHeapUsage getRecordedHeapUsage(boolean openLast);

    /**
     * Classes are chosen by descriptors here and by a String filter in the overload below. The
     * other parameters match.
     */
    Tree getAllocationTree(Aggregation aggregation, Liveness liveness, Descriptor[] classOrArrayDescriptors, boolean closed);

    Tree getAllocationTree(Aggregation aggregation, Liveness liveness, String descriptorFilter, boolean closed);

    Tree getAllocationHotspotBacktrace(ProfilingValue element);

    /**
     * Same split as getAllocationTree: descriptors here and a String filter below, with reference
     * as an extra flag.
     */
    AllocationHotspots getAllocationHotspots(Aggregation aggregation, Liveness liveness, Descriptor[] classOrArrayDescriptors, boolean closed, boolean reference);

    AllocationHotspots getAllocationHotspots(Aggregation aggregation, Liveness liveness, String descriptorFilter, boolean closed, boolean reference);

    Tree getPayloadHotspotBacktrace(ProfilingValue valueEntry);

    List<ProfilingValue> getPayloadHotspots(int filterMethodId, Collection<ThreadInfo> threadFilter, Aggregation hotspotAggregation, ThreadStatus hotspotThreadStatus);

    /**
     * Unlike getPayloadHotspots, the result holds the list together with a total time.
     */
    CpuHotspots getCpuHotspots(Collection<ThreadInfo> threadFilter, Aggregation hotspotAggregation, ThreadStatus hotspotThreadStatus, boolean filtered);

    Tree getCpuTree(Collection<ThreadInfo> threadFilter, Aggregation invocationTreeAggregation, ThreadStatus invocationTreeThreadStatus);

    /**
     * The hotspot and tree queries take collections of these ThreadInfo values as thread filters.
     */
    Collection<ThreadInfo> getThreadInfos();

    Tree getCpuHotspotBacktrace(ProfilingValue element);

    /**
     * Payload descriptors are looked up by a boxed Integer id and other descriptors by a boxed
     * Long id.
     */
    PayloadDescriptor getPayloadDescriptor(Integer id);

    Descriptor getDescriptor(Long id);
}
