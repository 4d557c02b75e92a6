package com.zendeno.frontend.views;

import com.zendeno.core.charts.TelemetryBase;
import com.zendeno.core.charts.TelemetryType;
import com.zendeno.core.timeline.Series;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.chart.GraphModelBase;
import com.zendeno.frontend.ui.DockableView;

import java.util.Iterator;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * The telemetry section of a live session charts the profiled program's memory, threads, loaded
 * classes and CPU load: each page gets samples over time, with values above zero.
 */
class TelemetryViewsTest {

    @Test
    void chartsMemoryThreadsClassesAndCpuLoadOverTime() throws Exception {
        LiveSession.start();
        TelemetryView telemetry = LiveSession.section(TelemetryView.class);
        for (TelemetryType type : new TelemetryType[] {TelemetryType.HEAP_STATISTICS, TelemetryType.THREAD_STATISTICS,
                TelemetryType.CLASS_STATISTICS, TelemetryType.CPU_LOAD}) {
            GraphModelBase<SessionWindow, ?> page = LiveSession.onEdt(() -> page(telemetry, type));
            assertNotNull(page, type.getLabel());
            LiveSession.show(page);
            LiveSession.waitFor(() -> hasSamplesOverTime(page.getActiveTelemetry()), 60000, type.getLabel() + " samples");
        }
    }

    private static GraphModelBase<SessionWindow, ?> page(TelemetryView telemetry, TelemetryType type) {
        for (DockableView<SessionWindow> view : telemetry.getAllViews()) {
            if (view instanceof GraphModelBase && ((GraphModelBase<SessionWindow, ?>) view).getTelemetry().getType() == type) {
                return (GraphModelBase<SessionWindow, ?>) view;
            }
        }
        return null;
    }

    /** A series with at least two samples at different times and a value above zero. */
    private static boolean hasSamplesOverTime(TelemetryBase telemetry) {
        for (Iterator<Series> it = telemetry.seriesIterator(); it.hasNext();) {
            Series series = it.next();
            int[] times = series.getBuffer().getTimes();
            int size = series.getBuffer().getSize();
            if (size >= 2 && times[size - 1] > times[0] && series.getMaxValue() > 0) {
                return true;
            }
        }
        return false;
    }
}
