/*
 * Charts thread counts by state from each snapshot: runnable, waiting, blocked and in network I/O.
 * Their per-sample sum forms the total, which is the default and initially selected series. The
 * blocked and network I/O series are created with a threshold of 14. isSelectionEnabled and
 * isColored override two inherited flags, to true and false.
 */
package com.zendeno.core.charts;

import com.zendeno.core.timeline.Series;
import com.zendeno.core.timeline.Toggle;
import com.zendeno.core.comm.messages.SnapshotResponse;
import com.zendeno.core.heapdump.Palette;

import java.awt.Color;

public class ThreadTelemetry extends TelemetryBase
{
    public ThreadTelemetry(Toggle toggle)
    {
        super(toggle, TelemetryType.THREAD_STATISTICS);
    }

    @Override
    public Metric getDefaultMetric()
    {
        return ThreadMetric.TOTAL;
    }

    @Override
    public boolean isSelectionEnabled()
    {
        return true;
    }

    public boolean isColored()
    {
        return false;
    }

    protected void createSeries()
    {
        selectSeries(new Series(this, ThreadMetric.TOTAL));
        addSeries(new Series(this, ThreadMetric.RUNNABLE));
        addSeries(new Series(this, ThreadMetric.BLOCKED).withThreshold(14));
        addSeries(new Series(this, ThreadMetric.NETIO).withThreshold(14));
        addSeries(new Series(this, ThreadMetric.WAITING));
    }

    protected void applyData(SnapshotResponse snapshotResponse)
    {
        int[] timestamps = snapshotResponse.getTimestamps();
        int[] runnable = snapshotResponse.getRunnableThreads();
        int[] waiting = snapshotResponse.getWaitingThreads();
        int[] blocked = snapshotResponse.getBlockedThreads();
        int[] netIO = snapshotResponse.getNetIoThreads();
        // The total is built on a clone of runnable, so that array stays unchanged for its own
        // series. The loop runs over its length, so the other three arrays must be at least as
        // long; for example, 3 runnable, 2 waiting, 1 blocked and 0 in network I/O give 6.
        int[] total = runnable.clone();
        for (int i = 0; i < total.length; i++)
            total[i] += waiting[i] + blocked[i] + netIO[i];
        getSeries(ThreadMetric.TOTAL).addSamples(total, timestamps);
        getSeries(ThreadMetric.WAITING).addSamples(waiting, timestamps);
        getSeries(ThreadMetric.BLOCKED).addSamples(blocked, timestamps);
        getSeries(ThreadMetric.NETIO).addSamples(netIO, timestamps);
        getSeries(ThreadMetric.RUNNABLE).addSamples(runnable, timestamps);
    }

    private enum ThreadMetric implements Metric
    {
        /**
         * Index values do not follow declaration order: WAITING is index 3 although it is declared
         * last, and BLOCKED and NETIO are 4 and 5.
         */
        TOTAL("Total number of threads", "total", Color.BLACK, 1),
        RUNNABLE("Runnable threads", "runnable", Palette.GREEN, 2),
        /**
         * BLOCKED has its own key "blocked", so a lookup by key tells it apart from WAITING.
         */
        BLOCKED("Blocked threads", "blocked", Palette.RED, 4),
        NETIO("Threads in Net I/O", "netio", Palette.CYAN, 5),
        WAITING("Waiting threads", "waiting", Palette.ORANGE, 3);

        private String description;
        private String key;
        private Color color;
        private Integer index;

        ThreadMetric(String description, String key, Color color, Integer index)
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
