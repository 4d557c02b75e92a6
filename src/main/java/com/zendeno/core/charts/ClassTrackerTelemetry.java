/*
 * Charts a single named class as one series, and the telemetry object serves as its own Metric,
 * with the name used as both key and label. applyData ignores snapshots. read and write put the
 * name ahead of the inherited data.
 */
package com.zendeno.core.charts;

import com.zendeno.core.timeline.Series;
import com.zendeno.core.timeline.Toggle;
import com.zendeno.core.comm.messages.SnapshotResponse;

import java.awt.Color;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ClassTrackerTelemetry extends TelemetryBase implements Metric
{
    private static Color color = new Color(0, 0xFF, 0);
    private static final Integer index = 1;

    private String name;

    public ClassTrackerTelemetry(Toggle toggle)
    {
        super(toggle, TelemetryType.CLASS_TRACKER);
    }

    public ClassTrackerTelemetry(Toggle toggle, String name)
    {
        super(toggle, TelemetryType.CLASS_TRACKER);
        this.name = name;
        // The base constructor ran createSeries while name was still null, so no series exists
        // yet; rebuilding now adds it.
        rebuildSeries();
    }

    public Metric getDefaultMetric()
    {
        return this;
    }

    protected void createSeries()
    {
        if (name != null)
            addSeries(new Series(this, this));
    }

    protected void applyData(SnapshotResponse snapshotResponse)
    {
    }

    public Color getColor()
    {
        return color;
    }

    public String getDescription()
    {
        return name;
    }

    public String getKey()
    {
        return name;
    }

    public Integer getIndex()
    {
        return index;
    }

    public String toString()
    {
        return name;
    }

    @Override
    public boolean read(DataInput in, int version) throws IOException
    {
        if (in == null)
            return false;
        // The name must be set before super.read, which rebuilds the series and only then finds a
        // name to create the series for.
        name = in.readUTF();
        return super.read(in, version);
    }

    @Override
    public void write(DataOutput out) throws IOException
    {
        out.writeUTF(name);
        super.write(out);
    }
}
