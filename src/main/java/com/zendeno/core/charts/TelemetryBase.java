/*
 * Common base for the telemetry charts. It fixes the chart type, builds the series through the
 * subclass's createSeries, and turns each data event into an applyData call followed by listener
 * notification unless stopped. It also gives subclasses helpers to write, read and deep-copy child
 * charts kept in maps keyed by name, and to sum value arrays per metric. Both read and copyFrom
 * rebuild the series before handing over to the inherited logic.
 */
package com.zendeno.core.charts;

import com.zendeno.core.timeline.DataModel;
import com.zendeno.core.timeline.SelectableModel;
import com.zendeno.core.timeline.Toggle;
import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.messages.SnapshotResponse;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.text.DecimalFormat;
import java.util.Map;

public abstract class TelemetryBase extends SelectableModel implements DataAvailableListener
{
    protected static final DecimalFormat percentFormat = new DecimalFormat("#0.0");
    private TelemetryType type;

    public TelemetryBase(Toggle toggle, TelemetryType type)
    {
        super(toggle);
        this.type = type;
        // This runs before any subclass field initializer, so createSeries must not rely on
        // subclass fields; ClassTrackerTelemetry rebuilds later for that reason.
        createSeries();
    }

    public abstract Metric getDefaultMetric();

    protected abstract void createSeries();

    public TelemetryType getType()
    {
        return type;
    }

    public void rebuildSeries()
    {
        clearSeries();
        createSeries();
    }

    @Override
    public boolean read(DataInput in, int version) throws IOException
    {
        // The own series are rebuilt before reading so data loads into a fresh set (the pools of a
        // subclass are read before).
        clearSeries();
        createSeries();
        return super.read(in, version);
    }

    @Override
    public void copyFrom(DataModel source)
    {
        rebuildSeries();
        super.copyFrom(source);
    }

    public synchronized void dataAvailable(DataAvailableEvent event)
    {
        // While stopped, arriving data is not applied.
        if (stopped)
            return;
        SnapshotResponse snapshotResponse = (SnapshotResponse) event.getData();
        applyData(snapshotResponse);
        notifyListeners();
    }

    protected abstract void applyData(SnapshotResponse snapshotResponse);

    /**
     * Guarded by this object's monitor, as is dataAvailable, so stop and start do not interleave
     * with a data update.
     */
    private boolean stopped;

    public synchronized void stop()
    {
        stopped = true;
    }

    public synchronized void start()
    {
        stopped = false;
    }

    public DecimalFormat formatValue(double max)
    {
        return percentFormat;
    }

    protected void writeMap(DataOutput out, Map<String, ? extends TelemetryBase> map) throws IOException
    {
        out.writeInt(map.size());
        for (Map.Entry<String, ? extends TelemetryBase> entry : map.entrySet())
        {
            out.writeUTF(entry.getKey());
            entry.getValue().write(out);
        }
    }

    protected <T extends TelemetryBase> void readMap(Map<String, T> map, DataInput in, int version,
                                                     Class<T> elementType)
            throws IOException
    {
        // The map is cleared first, so the stored entries replace the current ones; if a name
        // repeats, the last one read is kept.
        map.clear();
        int size = in.readInt();
        for (int i = 0; i < size; i++)
        {
            String name = in.readUTF();
            try
            {
                // getConstructor finds only public constructors, so each element type needs a
                // public constructor taking a Toggle, and every new element shares this model's
                // toggle. Any failure here, including an IOException from the element read, is
                // rethrown as a RuntimeException.
                Constructor<T> constructor = elementType.getConstructor(new Class[] { Toggle.class });
                T element = constructor.newInstance(getToggle());
                element.read(in, version);
                map.put(name, element);
            } catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends TelemetryBase> void copyMap(Map<String, T> to, Map<String, T> from, Class<T> elementType)
    {
        to.clear();
        for (Map.Entry<String, T> entry : from.entrySet())
        {
            T element = entry.getValue();
            try
            {
                Constructor<T> constructor = elementType.getConstructor(new Class[] { Toggle.class });
                // Each child is a new instance filled by copyFrom, so the two maps do not share
                // child charts.
                T newChart = constructor.newInstance(getToggle());
                newChart.copyFrom(element);
                to.put(entry.getKey(), newChart);
            } catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    protected void accumulate(Map<Metric, int[]> accu, Metric metric, int[] values)
    {
        // The first array for a metric is stored as given. Later arrays are added element by
        // element over the stored length, and a shorter array is skipped. For example, [1,2] then
        // [3,4,5] give [4,6], and a following [7] is ignored.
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
}
