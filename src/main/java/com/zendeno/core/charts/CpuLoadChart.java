/*
 * Feeds a single-series CPU load chart on a fixed 0–100 scale from snapshot responses. The
 * constructor registers the chart with its toggle under the CPU load telemetry type, and
 * createSeries adds the one LOAD series. applyData later finds that series through
 * getDefaultMetric to append samples, so both must name the same metric. applyData pairs each
 * snapshot's timestamps with the counter array at the same position as the CPU usage entry in the
 * telemetry info list.
 */
package com.zendeno.core.charts;

import com.zendeno.core.comm.messages.SnapshotResponse;
import com.zendeno.core.timeline.Series;
import com.zendeno.core.timeline.Toggle;

import java.awt.Color;
import java.util.List;

public class CpuLoadChart extends TelemetryBase {

    public CpuLoadChart(Toggle toggle) {
        super(toggle, TelemetryType.CPU_LOAD);
    }

    @Override
    public Metric getDefaultMetric() {
        return CpuLoadSeries.LOAD;
    }

    @Override
    protected void createSeries() {
        this.addSeries(new Series(this, CpuLoadSeries.LOAD));
    }

    @Override
    protected void applyData(SnapshotResponse snap) {

        int[] timestamps = snap.getTimestamps();
        List infos = snap.getTelemetryInfos();
        if (infos == null) return;

        for (int i = 0, n = infos.size(); i < n; i++) {
            SnapshotResponse.TelemetryInfo info = (SnapshotResponse.TelemetryInfo) infos.get(i);
            // This is the heapdump package's TelemetryType, a different type from the one passed
            // to the superclass constructor.
            if (info.getType() == com.zendeno.core.heapdump.TelemetryType.CPU_USAGE) {
                int[] data = snap.getExtraCounters().get(i);
                this.getSeries(this.getDefaultMetric()).addSamples(data, timestamps);
                // Only the first matching entry is used.
                break;
            }
        }
    }

    @Override
    public String formatValue(int value) {
        return "%";
    }

    @Override
    public int getMaxValue() {
        return 100;
    }

    /**
     * The only metric of this chart; the label is used both as display text and as description,
     * and order 0 is reported as its index.
     */
    private enum CpuLoadSeries implements Metric {

        LOAD("CPU load", "load", new Color(0x00FF00), 0);

        private CpuLoadSeries(String label, String key, Color color, Integer order) {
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
