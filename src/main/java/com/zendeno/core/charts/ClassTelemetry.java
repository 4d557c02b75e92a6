/*
 * Charts loaded-class counts from each snapshot as three series: filtered, unfiltered and their
 * per-sample sum as the total. The base constructor calls createSeries, which makes the total
 * series the selected one. Each data event then reaches applyData, which derives the total and
 * appends all three arrays against the shared timestamps. The private enum supplies the label,
 * key, color and index for each series.
 */
package com.zendeno.core.charts;

import com.zendeno.core.timeline.Series;
import com.zendeno.core.timeline.Toggle;
import com.zendeno.core.comm.messages.SnapshotResponse;

import java.awt.Color;

public class ClassTelemetry extends TelemetryBase
{
    public ClassTelemetry(Toggle toggle)
    {
        super(toggle, TelemetryType.CLASS_STATISTICS);
    }

    public Metric getDefaultMetric()
    {
        return ClassMetric.TOTAL_CLASSES;
    }

    protected void createSeries()
    {
        selectSeries(new Series(this, ClassMetric.TOTAL_CLASSES));
        addSeries(new Series(this, ClassMetric.FILTERED_CLASSES));
        addSeries(new Series(this, ClassMetric.UNFILTERED_CLASSES));
    }

    protected void applyData(SnapshotResponse snapshotResponse)
    {
        int[] timestamps = snapshotResponse.getTimestamps();
        int[] filtered = snapshotResponse.getFilteredClasses();
        int[] unfiltered = snapshotResponse.getUnfilteredClasses();
        // The sum is built in a cloned array, so the filtered array given to its own series keeps
        // its values. The loop runs over the filtered length, so unfiltered must hold at least as
        // many entries; for example, 120 filtered and 30 unfiltered give a total of 150.
        int[] total = filtered.clone();
        for (int i = 0; i < total.length; i++)
            total[i] += unfiltered[i];
        getSeries(ClassMetric.TOTAL_CLASSES).addSamples(total, timestamps);
        getSeries(ClassMetric.FILTERED_CLASSES).addSamples(filtered, timestamps);
        getSeries(ClassMetric.UNFILTERED_CLASSES).addSamples(unfiltered, timestamps);
    }

    private enum ClassMetric implements Metric
    {
        TOTAL_CLASSES("Total number of classes", "total", new Color(0xFF, 0, 0), 1),
        FILTERED_CLASSES("Non-CPU-profiled classes", "filtered", new Color(0, 0xFF, 0), 2),
        UNFILTERED_CLASSES("CPU-profiled classes", "unfiltered", new Color(0, 0, 0xFF), 3);

        private String description;
        private String key;
        private Color color;
        private Integer index;

        ClassMetric(String description, String key, Color color, Integer index)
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
