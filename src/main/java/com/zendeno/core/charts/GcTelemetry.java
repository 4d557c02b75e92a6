/*
 * Charts GC activity both per collector and summed. Each snapshot's GC_ACTIVITY entries go to a
 * child chart in pools, one per name, and their element-wise sum goes to this chart's own activity
 * series. A child is created the first time its name appears and is kept across snapshots until
 * reset. write, read and copyFrom handle the children first and then the inherited state, so
 * stored data has to be read back in that order.
 */
package com.zendeno.core.charts;

import com.zendeno.core.timeline.DataModel;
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

public class GcTelemetry extends GcActivityChart
{
    /**
     * Keyed by collector name; the TreeMap keeps iteration, and so the written order, sorted by
     * name.
     */
    private Map<String, GcActivityChart> pools = new TreeMap<String, GcActivityChart>();

    public GcTelemetry(Toggle toggle)
    {
        super(toggle);
    }

    public Map<String, GcActivityChart> getPools()
    {
        return pools;
    }

    public void reset()
    {
        super.reset();
        pools.clear();
    }

    /**
     * The collectors start over with the sum.
     */
    @Override
    public void rebuildSeries()
    {
        super.rebuildSeries();
        for (GcActivityChart pool : pools.values())
            pool.rebuildSeries();
    }

    protected void applyData(SnapshotResponse snapshotResponse)
    {
        int[] timestamps = snapshotResponse.getTimestamps();
        List<TelemetryInfo> telemetryInfos = snapshotResponse.getTelemetryInfos();
        if (telemetryInfos == null)
            return;
        int size = telemetryInfos.size();
        Map<Metric, int[]> accu = new HashMap<Metric, int[]>(1);
        for (int i = 0; i < size; i++)
        {
            TelemetryInfo telemetryInfo = telemetryInfos.get(i);
            // This is the heapdump TelemetryType of the incoming entry, a different enum from the
            // chart TelemetryType in this package.
            if (telemetryInfo.getType() != com.zendeno.core.heapdump.TelemetryType.GC_ACTIVITY)
                continue;
            // Extra counters are parallel to the telemetry infos, so index i picks the values of
            // this entry.
            int[] values = snapshotResponse.getExtraCounters().get(i);
            GcActivityChart pool = getOrCreatePool(telemetryInfo);
            pool.getSeries(GcActivitySeries.ACTIVITY).addSamples(values, timestamps);
            pool.notifyListeners();
            accumulate(accu, GcActivitySeries.ACTIVITY, values);
        }
        // The sum covers only GC_ACTIVITY entries and follows the accumulate rules; for example,
        // [2,3] and [1,1] give [3,4].
        getSeries(GcActivitySeries.ACTIVITY).addSamples(accu.get(GcActivitySeries.ACTIVITY), timestamps);
    }

    private GcActivityChart getOrCreatePool(TelemetryInfo telemetryInfo)
    {
        String name = telemetryInfo.getName();
        GcActivityChart pool = pools.get(name);
        if (pool == null)
        {
            pool = new GcActivityChart(getToggle());
            pools.put(name, pool);
        }
        return pool;
    }

    public void write(DataOutput out) throws IOException
    {
        writeMap(out, pools);
        super.write(out);
    }

    public boolean read(DataInput in, int version) throws IOException
    {
        if (in == null)
            return false;

        readMap(pools, in, version, GcActivityChart.class);
        return super.read(in, version);
    }

    public void copyFrom(DataModel model)
    {
        super.copyFrom(model);
        GcTelemetry other = (GcTelemetry) model;
        copyMap(pools, other.pools, GcActivityChart.class);
    }
}
