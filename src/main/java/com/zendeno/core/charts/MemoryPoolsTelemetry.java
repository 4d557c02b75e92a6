/*
 * Turns each snapshot into heap totals for this chart and into per-pool memory charts. applyData
 * first derives used heap as committed minus free. It then walks the telemetry entries: heap and
 * non-heap pool entries land in separate maps keyed by name, each pool receives its committed or
 * used values, and free space is derived once both have arrived. write, read, copyFrom, reset and
 * rebuildSeries each cover the two maps and nonHeap along with the inherited state.
 */
package com.zendeno.core.charts;

import com.zendeno.core.timeline.DataModel;
import com.zendeno.core.timeline.SampleBuffer;
import com.zendeno.core.timeline.Series;
import com.zendeno.core.timeline.Toggle;
import com.zendeno.core.comm.messages.SnapshotResponse;
import com.zendeno.core.comm.messages.SnapshotResponse.TelemetryInfo;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Heap chart that also keeps one MemoryTelemetry per named heap pool and per non-heap pool; the
 * extra nonHeap field sums the non-heap pools.
 */
public class MemoryPoolsTelemetry extends MemoryTelemetry
{
    /**
     * Pool charts are keyed by pool name; the heap and non-heap maps are separate, so the same
     * name may appear in both.
     */
    private Map<String, MemoryTelemetry> heapPools = new TreeMap<String, MemoryTelemetry>();
    private Map<String, MemoryTelemetry> nonHeapPools = new TreeMap<String, MemoryTelemetry>();
    private MemoryTelemetry nonHeap;


    public MemoryPoolsTelemetry(Toggle toggle)
    {
        super(toggle);
        // This model only receives the summed non-heap pool values from recordPools.
        nonHeap = new MemoryTelemetry(toggle);
    }

    public MemoryTelemetry getNonHeap()
    {
        return nonHeap;
    }

    public Map<String, MemoryTelemetry> getHeapPools()
    {
        return heapPools;
    }

    public Map<String, MemoryTelemetry> getNonHeapPools()
    {
        return nonHeapPools;
    }

    public void reset()
    {
        super.reset();
        heapPools.clear();
        nonHeapPools.clear();
        nonHeap.reset();
    }

    /**
     * The pools and the summed model start over with the heap totals.
     */
    @Override
    public void rebuildSeries()
    {
        super.rebuildSeries();
        for (MemoryTelemetry pool : heapPools.values())
            pool.rebuildSeries();
        for (MemoryTelemetry pool : nonHeapPools.values())
            pool.rebuildSeries();
        nonHeap.rebuildSeries();
    }

    protected void applyData(SnapshotResponse snapshotResponse)
    {
        recordHeapTotals(snapshotResponse);
        recordPools(snapshotResponse);
    }

    private void recordHeapTotals(SnapshotResponse snapshotResponse)
    {
        int[] timestamps = snapshotResponse.getTimestamps();
        int[] total = snapshotResponse.getCommittedHeap();
        int[] free = snapshotResponse.getFreeHeap();
        // Used is derived rather than received, and cloning keeps the committed array intact; for
        // example, committed 512000 and free 128000 give used 384000. The free array must be at
        // least as long as the committed one.
        int[] used = total.clone();
        for (int i = 0; i < used.length; i++)
            used[i] -= free[i];
        getSeries(MemoryMetric.TOTAL).addSamples(total, timestamps);
        getSeries(MemoryMetric.FREE).addSamples(free, timestamps);
        getSeries(MemoryMetric.USED).addSamples(used, timestamps);
    }

    private void recordPools(SnapshotResponse snapshotResponse)
    {
        List<TelemetryInfo> telemetryInfos = snapshotResponse.getTelemetryInfos();
        if (telemetryInfos == null)
            return;
        int[] timestamps = snapshotResponse.getTimestamps();
        List<int[]> extraCounters = snapshotResponse.getExtraCounters();

        // Per-metric sums across non-heap pools only; a metric with no entry in this snapshot gets
        // no samples in nonHeap.
        Map<Metric, int[]> accu = new HashMap<Metric, int[]>(2);

        for (int i = 0; i < telemetryInfos.size(); i++)
        {
            TelemetryInfo telemetryInfo = telemetryInfos.get(i);
            com.zendeno.core.heapdump.TelemetryType telemetryType = telemetryInfo.getType();
            Map<String, MemoryTelemetry> pools = poolsFor(telemetryType);
            // poolsFor returns null for non-memory entry types, so those entries are skipped and
            // metricFor only sees the four memory types it maps.
            if (pools != null)
            {
                MemoryTelemetry pool = getOrCreatePool(telemetryInfo, pools);
                Metric metric = metricFor(telemetryType);
                int[] values = extraCounters.get(i);
                pool.getSeries(metric).addSamples(values, timestamps);

                // Called for every pool entry, heap or non-heap; it yields free values only when
                // the pool's committed and used buffers match in size.
                int[] freeSpace = adjustFreeSpace(pool, snapshotResponse);
                if (pools == nonHeapPools)
                {
                    accumulate(accu, metric, values);
                    if (freeSpace != null)
                        accumulate(accu, MemoryMetric.FREE, freeSpace);
                }
            }
        }

        for (Map.Entry<Metric, int[]> entry : accu.entrySet())
            nonHeap.getSeries(entry.getKey()).addSamples(entry.getValue(), timestamps);

        // nonHeap's samples are added here, so its listeners are notified here too, and only when
        // some non-heap entry was summed.
        if (accu.size() > 0)
            nonHeap.notifyListeners();
    }

    @Override
    protected void accumulate(Map<Metric, int[]> accu, Metric metric, int[] values)
    {
        int[] oldValues = accu.get(metric);
        if (oldValues == null)
            accu.put(metric, values);
        else
        {
            if (values.length < oldValues.length) // Skip arrays shorter than the accumulated ones
                return;
            for (int i = 0; i < oldValues.length; i++)
                oldValues[i] += values[i];
        }
    }

    private Metric metricFor(com.zendeno.core.heapdump.TelemetryType telemetryType)
    {
        // Committed entries of either kind map to TOTAL and used entries to USED; any other type
        // throws.
        switch (telemetryType)
        {
            case MEMORY_HEAP_COMMITED:
            case MEMORY_NON_HEAP_COMMITED:
                return MemoryMetric.TOTAL;
            case MEMORY_HEAP_USED:
            case MEMORY_NON_HEAP_USED:
                return MemoryMetric.USED;
        }
        throw new RuntimeException(telemetryType.toString());
    }

    private Map<String, MemoryTelemetry> poolsFor(com.zendeno.core.heapdump.TelemetryType telemetryType)
    {
        switch (telemetryType)
        {
            case MEMORY_HEAP_COMMITED:
            case MEMORY_HEAP_USED:
                return heapPools;
            case MEMORY_NON_HEAP_COMMITED:
            case MEMORY_NON_HEAP_USED:
                return nonHeapPools;
        }
        return null;
    }

    private MemoryTelemetry getOrCreatePool(TelemetryInfo telemetryInfo, Map<String, MemoryTelemetry> pools)
    {
        String poolName = telemetryInfo.getName();
        MemoryTelemetry pool = pools.get(poolName);
        if (pool == null)
        {
            pool = new MemoryTelemetry(getToggle());
            // Capacity is set once, from the max value of the entry that creates the pool, divided
            // by 1024 in long arithmetic before the int cast; later entries for the same name do
            // not change it.
            pool.setCapacity((int) (telemetryInfo.getMaxValue() / 1024L));
            pools.put(poolName, pool);
        }
        return pool;
    }

    private int[] adjustFreeSpace(MemoryTelemetry pool, SnapshotResponse snapshotResponse)
    {
        SampleBuffer.Storage totalStorage = pool.getSeries(MemoryMetric.TOTAL).getBuffer();
        SampleBuffer.Storage usedStorage = pool.getSeries(MemoryMetric.USED).getBuffer();

        // Each entry carries either committed or used values for a pool, so after only one of the
        // pair the buffers differ in size and no free values are derived yet.
        if (totalStorage.getSize() != usedStorage.getSize())
            return null;

        Series freeSeries = pool.getSeries(MemoryMetric.FREE);

        int totalSize = totalStorage.getSize();
        // Free values start where the free buffer ends, so only samples not yet covered get one.
        // For example, with 10 free samples, 12 committed and used samples and 2 new timestamps,
        // the values come from positions 10 and 11.
        int freeStartIndex = freeSeries.getBuffer().getSize();
        int newSamples = snapshotResponse.getTimestamps().length;
        if (newSamples <= 0)
            return null;
        int[] freeValues = new int[newSamples];

        for (int i = 0; i < newSamples; i++)
        {
            // Positions past the end of the committed buffer are left at zero.
            if (freeStartIndex + i >= totalSize)
                break;
            freeValues[i] = totalStorage.getValues()[freeStartIndex + i] - usedStorage.getValues()[freeStartIndex + i];
        }
        freeSeries.addSamples(freeValues, snapshotResponse.getTimestamps());
        pool.notifyListeners();
        return freeValues;
    }

    public void write(DataOutput out) throws IOException
    {
        // The pool maps and nonHeap are written ahead of the inherited data, in the order read
        // expects them.
        writeMap(out, heapPools);
        writeMap(out, nonHeapPools);
        nonHeap.write(out);
        super.write(out);
    }

    public boolean read(DataInput in, int version) throws IOException
    {
        if (in == null)
            return false;

        // Data of version 14 and later carries the pool section; older data holds only the
        // inherited part.
        if (version >= 14)
        {
            readMap(heapPools, in, version, MemoryTelemetry.class);
            readMap(nonHeapPools, in, version, MemoryTelemetry.class);
            nonHeap.read(in, version);
        }
        return super.read(in, version);
    }

    public void copyFrom(DataModel source)
    {
        super.copyFrom(source);
        // The source must be a MemoryPoolsTelemetry. The pool charts are rebuilt as new instances
        // with this model's toggle and filled by copyFrom.
        MemoryPoolsTelemetry other = (MemoryPoolsTelemetry) source;
        copyMap(heapPools, other.heapPools, MemoryTelemetry.class);
        copyMap(nonHeapPools, other.nonHeapPools, MemoryTelemetry.class);
        nonHeap.copyFrom(other.nonHeap);
    }
}
