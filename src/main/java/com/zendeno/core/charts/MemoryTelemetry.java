/*
 * One memory chart with committed, free and used series. It serves as the base of the heap chart
 * and also as each pool chart and the non-heap sum. It carries a capacity, which is written before
 * the inherited data and read back from version 14 on. formatValue and scale pick a unit and a
 * divisor from the same thresholds on max. applyData does nothing here; pool samples are added by
 * the owning chart.
 */
package com.zendeno.core.charts;

import com.zendeno.core.timeline.DataModel;
import com.zendeno.core.timeline.Series;
import com.zendeno.core.timeline.Toggle;
import com.zendeno.core.comm.messages.SnapshotResponse;

import java.awt.Color;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class MemoryTelemetry extends TelemetryBase
{
    /**
     * Stays -1 unless setCapacity runs, as it does for pools created by MemoryPoolsTelemetry.
     */
    private int capacity = -1;

    public MemoryTelemetry(Toggle toggle)
    {
        super(toggle, TelemetryType.HEAP_STATISTICS);
    }

    public int getCapacity()
    {
        return capacity;
    }

    public void setCapacity(int capacity)
    {
        this.capacity = capacity;
    }

    @Override
    public Metric getDefaultMetric()
    {
        return MemoryMetric.USED;
    }

    @Override
    protected void createSeries()
    {
        selectSeries(new Series(this, MemoryMetric.TOTAL));
        addSeries(new Series(this, MemoryMetric.FREE));
        addSeries(new Series(this, MemoryMetric.USED));
    }

    @Override
    public String formatValue(int max)
    {
        // For example, max 2500 gives MB and max 999 gives kB, matching the divisor that scale
        // uses for the same max.
        if (max >= 1000000)
            return "GB";
        if (max >= 1000)
            return "MB";
        return "kB";
    }

    @Override
    public int scale(int value, int max)
    {
        // Multiplies by max before dividing, e.g. value 3 with max 2000 gives 6000 / 1000 = 6.
        long product = (long) value * max;
        // The long product avoids int overflow before dividing; for example, value 4000 with max
        // 1000000 gives 4000000000 / 1000000 = 4000.
        if (max >= 1000000)
            return (int) (product / 1000000);
        if (max >= 1000)
            return (int) (product / 1000);
        return (int) product;
    }

    @Override
    public boolean read(DataInput in, int version) throws IOException
    {
        if (in == null)
            return false;
        if (version >= 14)
            capacity = in.readInt();
        return super.read(in, version);
    }

    @Override
    public void write(DataOutput out) throws IOException
    {
        out.writeInt(capacity);
        super.write(out);
    }

    @Override
    public void copyFrom(DataModel source)
    {
        // The capacity is copied before super.copyFrom rebuilds the series and copies the rest.
        capacity = ((MemoryTelemetry) source).capacity;
        super.copyFrom(source);
    }

    @Override
    protected void applyData(SnapshotResponse snapshotResponse)
    {
    }

    protected enum MemoryMetric implements Metric
    {
        TOTAL("Committed size", "maximum", new Color(0xFF, 0, 0xFF), 1),
        FREE("Free size", "free", new Color(0, 0xFF, 0), 2),
        USED("Used size", "used", new Color(0, 0, 0xFF), 3);

        private String description;
        private String key;
        private Color color;
        private Integer index;

        MemoryMetric(String description, String key, Color color, Integer index)
        {
            this.description = description;
            this.key = key;
            this.color = color;
            this.index = index;
        }

        public String toString()
        {
            return description;
        }

        public Color getColor()
        {
            return color;
        }

        public String getDescription()
        {
            return description;
        }

        public String getKey()
        {
            return key;
        }

        public Integer getIndex()
        {
            return index;
        }
    }
}
