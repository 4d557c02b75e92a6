package com.zendeno.frontend.comparisons.telemetry;

import com.zendeno.core.charts.MemoryPoolsTelemetry;
import com.zendeno.core.charts.TelemetryType;
import com.zendeno.core.snapshot.ProfileData;
import com.zendeno.core.snapshot.ProfileException;
import com.zendeno.core.timeline.DataModel;
import com.zendeno.frontend.compare.options.MemoryArea;
import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.snapshots.comparison.telemetry.TelemetrySnapshotComparison;

import java.util.Map;

/**
 * Memory telemetry comparison of the heap or the non-heap memory, or of one memory pool of either.
 */
public class HeapTelemetryComparison extends TelemetrySnapshotComparison
{
    private MemoryArea memoryType;
    private String memoryPool;

    public HeapTelemetryComparison(ComparisonContext context, ComparisonFrontend frontend)
    {
        super(context, frontend, TelemetryType.HEAP_STATISTICS);
    }

    @Override
    public void readSettings()
    {
        super.readSettings();
        Map map = getSettings().getMap();
        // Without a stored memory type, the heap is compared.
        memoryType = (MemoryArea)readSettingOrDefault("memoryType", map, MemoryArea.HEAP);
        // Null means the whole memory area is compared rather than one pool.
        memoryPool = (String)readSetting("memoryPool", map);
    }

    @Override
    protected DataModel findTelemetry(ProfileData data) throws ProfileException
    {
        // The HEAP_STATISTICS telemetry must be a MemoryPoolsTelemetry, or the cast throws.
        MemoryPoolsTelemetry telemetry = (MemoryPoolsTelemetry)super.findTelemetry(data);
        if (memoryPool != null)
        {
            // The pool name is looked up only among the pools of the chosen area.
            Map<String, ? extends DataModel> pools = memoryType == MemoryArea.HEAP ? telemetry.getHeapPools() : telemetry.getNonHeapPools();
            DataModel pool = pools.get(memoryPool);
            if (pool == null)
            {
                // A pool missing from a snapshot fails the comparison, and the message names that
                // snapshot's file.
                throw new ProfileException("The snapshot " + data.getFile() + " has no memory pool " + memoryPool + ".");
            }
            return pool;
        }
        // The heap statistics telemetry itself stands for the heap. The non-heap area has its own
        // model.
        return memoryType == MemoryArea.HEAP ? telemetry : telemetry.getNonHeap();
    }
}
