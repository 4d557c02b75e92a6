/*
 * Charts recorded object counts from each snapshot as non-array objects, arrays and their
 * per-sample sum as the total. The total is both the default and the initially selected series.
 * Each data event reaches applyData, which derives the total and appends all three arrays against
 * the snapshot timestamps.
 */
package com.zendeno.core.charts;

import com.zendeno.core.timeline.Series;
import com.zendeno.core.timeline.Toggle;
import com.zendeno.core.comm.messages.SnapshotResponse;

import java.awt.Color;

public class ObjectTelemetry extends TelemetryBase
{
    public ObjectTelemetry(Toggle toggle)
    {
        super(toggle, TelemetryType.OBJECT_STATISTICS);
    }

    public Metric getDefaultMetric()
    {
        return ObjectMetric.TOTAL;
    }

    protected void createSeries()
    {
        selectSeries(new Series(this, ObjectMetric.TOTAL));
        addSeries(new Series(this, ObjectMetric.NON_ARRAYS));
        addSeries(new Series(this, ObjectMetric.ARRAYS));
    }

    protected void applyData(SnapshotResponse snapshotResponse)
    {
        int[] timestamps = snapshotResponse.getTimestamps();
        int[] nonArrays = snapshotResponse.getNonArrayCounts();
        int[] arrays = snapshotResponse.getArrayCounts();
        // The clone keeps the non-array array unchanged for its own series. The loop runs over the
        // non-array length, so arrays must hold at least as many entries; for example, 900
        // non-arrays and 100 arrays give a total of 1000.
        int[] total = nonArrays.clone();
        for (int i = 0; i < total.length; i++)
            total[i] += arrays[i];
        getSeries(ObjectMetric.TOTAL).addSamples(total, timestamps);
        getSeries(ObjectMetric.NON_ARRAYS).addSamples(nonArrays, timestamps);
        getSeries(ObjectMetric.ARRAYS).addSamples(arrays, timestamps);
    }

    private enum ObjectMetric implements Metric
    {
        /**
         * Index values follow declaration order, from 1 for the total to 3 for arrays.
         */
        TOTAL("Total number of objects", "total", new Color(0xFF, 0, 0), 1),
        NON_ARRAYS("Non-arrays", "nonarrays", new Color(0, 0xFF, 0), 2),
        ARRAYS("Arrays", "arrays", new Color(0, 0, 0xFF), 3);

        private String description;
        private String key;
        private Color color;
        private Integer index;

        ObjectMetric(String description, String key, Color color, Integer index)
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
