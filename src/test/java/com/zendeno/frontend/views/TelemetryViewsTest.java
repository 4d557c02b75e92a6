package com.zendeno.frontend.views;

import com.zendeno.core.charts.TelemetryBase;
import com.zendeno.core.charts.TelemetryType;
import com.zendeno.core.heapdump.EdgeStyle;
import com.zendeno.core.timeline.Series;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.chart.GraphModelBase;
import com.zendeno.frontend.chart.SeriesLabel;
import com.zendeno.frontend.sessiondialogs.SwingSteps;
import com.zendeno.frontend.ui.DockableView;

import java.awt.Window;
import java.util.Iterator;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * The telemetry section of a live session charts the profiled program's memory, threads, loaded
 * classes and CPU load: each page gets samples over time, with values above zero, and shows
 * them as number and unit.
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

    /**
     * The values of a chart read as number and unit, as its value axis labels them: the memory
     * sizes in kB, MB or GB, the CPU load in percent, the thread counts as plain numbers.
     */
    @Test
    void chartValuesReadAsNumberAndUnit() throws Exception {
        LiveSession.start();
        TelemetryView telemetry = LiveSession.section(TelemetryView.class);
        String[][] formats = {{TelemetryType.HEAP_STATISTICS.name(), "[0-9][0-9,]* (kB|MB|GB)"},
            {TelemetryType.CPU_LOAD.name(), "[0-9]+ %"}, {TelemetryType.THREAD_STATISTICS.name(), "[0-9]+"}};
        for (String[] format : formats) {
            GraphModelBase<SessionWindow, ?> page = LiveSession.onEdt(() -> page(telemetry, TelemetryType.valueOf(format[0])));
            LiveSession.show(page);
            LiveSession.waitFor(() -> !legend(page).isEmpty() && legend(page).stream().allMatch(text -> text.matches(format[1])), 60000,
                format[0] + " values as " + format[1]);
        }
    }

    /** Profiling > Add Bookmark, then Profiling > Edit Bookmarks lists the bookmark. */
    @Test
    void editBookmarksListsABookmarkAdded() throws Exception {
        SessionWindow window = LiveSession.start();
        LiveSession.press(window.getAddBookmarkAction(), false);
        LiveSession.press(window.getEditBookmarksAction(), true);
        Window dialog = SwingSteps.window("Edit Bookmarks");
        JTable bookmarks = SwingSteps.find(dialog, JTable.class);
        LiveSession.waitFor(() -> bookmarks.getRowCount() == 1 && bookmarks.getValueAt(0, 1) instanceof EdgeStyle, 10000, "the bookmark listed");
        SwingSteps.press(dialog, "OK");
    }

    /** The latest values that the legend of the chart shows. */
    private static java.util.List<String> legend(GraphModelBase<SessionWindow, ?> page) {
        java.util.List<String> texts = new java.util.ArrayList<String>();
        for (SeriesLabel label : LiveSession.components(page, SeriesLabel.class)) {
            texts.add(label.getText());
        }
        return texts;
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
