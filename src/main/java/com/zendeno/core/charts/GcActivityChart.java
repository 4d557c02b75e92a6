/*
 * Declares a garbage collector activity chart with one series on a fixed 0–100 scale, registered
 * with its toggle under the GC statistics telemetry type. createSeries adds the single ACTIVITY
 * series, which is also the constant getDefaultMetric returns.
 */
package com.zendeno.core.charts;

import com.zendeno.core.comm.messages.SnapshotResponse;
import com.zendeno.core.timeline.Series;
import com.zendeno.core.timeline.Toggle;

import java.awt.Color;

public class GcActivityChart extends TelemetryBase {

    public GcActivityChart(Toggle toggle) {
        super(toggle, TelemetryType.GC_STATISTICS);
    }

    @Override
    public Metric getDefaultMetric() {
        return GcActivitySeries.ACTIVITY;
    }

    @Override
    protected void createSeries() {
        this.addSeries(new Series(this, GcActivitySeries.ACTIVITY));
    }

    @Override
    public String formatValue(int value) {
        return "%";
    }

    @Override
    public int getMaxValue() {
        return 100;
    }

    @Override
    protected void applyData(SnapshotResponse snap) {
    }

    /**
     * Single metric of the chart; it is protected rather than private, so the package and
     * subclasses can refer to it.
     */
    protected enum GcActivitySeries implements Metric {

        ACTIVITY("Garbage collector activity", "activity", new Color(0x00FF00), 0);

        private GcActivitySeries(String label, String key, Color color, Integer order) {
            this.label = label;
            this.key = key;
            this.color = color;
            this.order = order;
        }

        @Override
        public String toString() {
            return this.label;
        }

        public Color getColor() {
            return this.color;
        }

        public String getDescription() {
            return this.label;
        }

        public String getKey() {
            return this.key;
        }

        public Integer getIndex() {
            return this.order;
        }

        private String label;
        private String key;
        private Color color;
        private Integer order;
    }
}
