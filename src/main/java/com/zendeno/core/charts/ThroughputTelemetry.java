/*
 * Charts recorded object throughput, freed and created per second, from each snapshot, with freed
 * as the default. The created series carries a filter that accepts version 14 and later, or any
 * version while the toggle is on. read drops that series entirely for data older than version 14.
 * applyData therefore looks the created series up and feeds it only when it is present.
 */
package com.zendeno.core.charts;

import com.zendeno.core.timeline.Series;
import com.zendeno.core.timeline.Toggle;
import com.zendeno.core.comm.messages.SnapshotResponse;

import java.awt.Color;
import java.io.DataInput;
import java.io.IOException;

public class ThroughputTelemetry extends TelemetryBase
{
    public ThroughputTelemetry(Toggle toggle)
    {
        super(toggle, TelemetryType.RECORDED_THROUGHPUT);
    }

    @Override
    public Metric getDefaultMetric()
    {
        return ThroughputMetric.FREED;
    }

    @Override
    public boolean read(DataInput in, int version) throws IOException
    {
        boolean result = super.read(in, version);
        // super.read has just rebuilt both series, so the removal has to follow it.
        if (version < 14)
            removeSeries(ThroughputMetric.CREATED);
        return result;
    }

    protected void createSeries()
    {
        addSeries(new Series(this, ThroughputMetric.FREED));
        Series createdSeries = new Series(this, ThroughputMetric.CREATED);
        createdSeries.setFilter(new Series.Filter() {
            public boolean accepts(int version)
            {
                return version >= 14 || isToggleOn();
            }
        });
        addSeries(createdSeries);
    }

    protected void applyData(SnapshotResponse snapshotResponse)
    {
        int[] timestamps = snapshotResponse.getTimestamps();
        int[] freed = snapshotResponse.getFreedPerSecond();
        // The created array is fetched even when its series was removed; in that case it is not
        // used.
        int[] created = snapshotResponse.getCreatedPerSecond();
        getSeries(ThroughputMetric.FREED).addSamples(freed, timestamps);
        Series createdSeries = getSeries(ThroughputMetric.CREATED);
        if (createdSeries != null)
            createdSeries.addSamples(created, timestamps);
    }

    private enum ThroughputMetric implements Metric
    {
        /**
         * Index values start at 0 here, for freed, and 1 for created.
         */
        FREED("Recorded objects freed / second", "freed", new Color(0, 0xFF, 0), 0),
        CREATED("Recorded objects created / second", "created", new Color(0, 0, 0xFF), 1);

        private String description;
        private String key;
        private Color color;
        private Integer index;

        ThroughputMetric(String description, String key, Color color, Integer index)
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
