package com.zendeno.frontend.views;

import com.nortatec.view.ScrollPane;
import com.zendeno.core.charts.TelemetryBase;
import com.zendeno.core.charts.TelemetryType;
import com.zendeno.core.heapdump.EdgeStyle;
import com.zendeno.core.timeline.Series;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.chart.GraphModelBase;
import com.zendeno.frontend.chart.LineGraph;
import com.zendeno.frontend.chart.SeriesLabel;
import com.zendeno.frontend.sessiondialogs.SwingSteps;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.statistics.MaximumLabel;
import com.zendeno.frontend.statistics.PoolSelector;
import com.zendeno.frontend.ui.DockableView;

import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryType;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The telemetry section of a live session charts the profiled program's memory, threads, loaded
 * classes and CPU load: each page gets samples over time, with values above zero, and shows
 * them as number and unit.
 */
public class TelemetryViewsTest {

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
        // The patterns must match the whole label (String.matches), for example "12,345.6 MB" or
        // "1.5 GB", "37 %" and "14".
        String[][] formats = {{TelemetryType.HEAP_STATISTICS.name(), "[0-9][0-9,]*(\\.[0-9]+)? (kB|MB|GB)"},
            {TelemetryType.CPU_LOAD.name(), "[0-9]+ %"}, {TelemetryType.THREAD_STATISTICS.name(), "[0-9]+"}};
        for (String[] format : formats) {
            GraphModelBase<SessionWindow, ?> page = LiveSession.onEdt(() -> page(telemetry, TelemetryType.valueOf(format[0])));
            LiveSession.show(page);
            // The legend must not be empty, because allMatch over an empty legend would pass.
            LiveSession.waitFor(() -> !legend(page).isEmpty() && legend(page).stream().allMatch(text -> text.matches(format[1])), 60000,
                format[0] + " values as " + format[1]);
        }
    }

    /**
     * The area charts show their parts: the memory chart its used and free areas under the
     * committed one, the threads chart the runnable and the waiting threads under their total.
     */
    @Test
    void areaChartsShowTheirParts() throws Exception {
        LiveSession.start();
        TelemetryView telemetry = LiveSession.section(TelemetryView.class);
        String[][] parts = {{TelemetryType.HEAP_STATISTICS.name(), "Used size", "Free size"},
            {TelemetryType.THREAD_STATISTICS.name(), "Runnable threads", "Waiting threads"}};
        for (String[] chart : parts) {
            GraphModelBase<SessionWindow, ?> page = LiveSession.onEdt(() -> page(telemetry, TelemetryType.valueOf(chart[0])));
            LiveSession.show(page);
            // Entries 1 and 2 of each row are the two part labels.
            LiveSession.waitFor(() -> shownAreas(page).containsAll(java.util.Arrays.asList(chart).subList(1, 3)), 60000, chart[0] + " areas");
        }
    }

    /** The memory chart of a heap of 1.5 GB labels the committed heap 1.5 GB. */
    @Test
    void aHeapOfOneAndAHalfGbIsLabelledSo() throws Exception {
        GraphModelBase<SessionWindow, ?> memory = bigHeapMemory();
        // Three legend entries with the committed heap first: -Xms1536m is 1536 MB, which reads as
        // 1.5 GB.
        LiveSession.waitFor(() -> legend(memory).size() == 3 && legend(memory).get(0).equals("1.5 GB"), 60000, "the committed heap labelled 1.5 GB");
    }

    /**
     * The memory chart stacks its parts up to the committed size: in each column of the plot the
     * used and the free areas together are as high as the committed heap.
     */
    @Test
    void theMemoryChartStacksUsedAndFreeUpToTheCommittedSize() throws Exception {
        GraphModelBase<SessionWindow, ?> memory = bigHeapMemory();
        LiveSession.waitFor(() -> hasSamplesOverTime(memory.getActiveTelemetry()), 60000, "memory samples");
        LiveSession.onEdt(() -> {
            // This relies on the map's order: [0] is the committed heap, [1] the free area, [2]
            // the used area, as the color counts below read them.
            Series[] series = memory.getTelemetry().getSeriesMap().values().toArray(new Series[0]);
            LineGraph<?> chart = (LineGraph<?>) memory.getChartWidget();
            // the committed heap may move a little, as after the full collection of a live All Objects count
            int lowest = Integer.MAX_VALUE;
            int highest = 0;
            for (int i = 0; i < series[0].getBuffer().getSize(); i++) {
                // The pixel height of a value is the distance from the y of zero to its y. For
                // example, valueToY(0) = 300 and valueToY(v) = 120 give 180 pixels.
                int committed = chart.valueToY(0) - chart.valueToY(series[0].getBuffer().getValues()[i]);
                lowest = Math.min(lowest, committed);
                highest = Math.max(highest, committed);
            }
            BufferedImage image = plotImage(memory);
            int columns = 0;
            for (int x = 0; x < image.getWidth(); x++) {
                int free = 0;
                int used = 0;
                for (int y = 0; y < image.getHeight(); y++) {
                    // Only pixels of exactly the series color count, so blended edge pixels are
                    // left out.
                    free += image.getRGB(x, y) == series[1].getColor().getRGB() ? 1 : 0;
                    used += image.getRGB(x, y) == series[2].getColor().getRGB() ? 1 : 0;
                }
                // Only columns with free area are checked; columns outside the plotted time have
                // none.
                if (free > 0) {
                    columns++;
                    // One pixel of slack each way allows for rounding.
                    assertTrue(free + used >= lowest - 1 && free + used <= highest + 1, "used and free at x " + x + ": " + (free + used) + " of " + lowest + " to " + highest);
                }
            }
            assertTrue(columns > 0, "the free area");
            return null;
        });
    }

    private static GraphModelBase<SessionWindow, ?> bigHeap;

    /**
     * Synchronized, so the two tests that use the 1.5 GB heap share one session.
     */
    private static synchronized GraphModelBase<SessionWindow, ?> bigHeapMemory() throws Exception {
        if (bigHeap == null) {
            bigHeap = memoryChart("heap", "-Xms1536m");
        }
        return bigHeap;
    }

    /** The memory chart of a session of BusyProgram with the VM arguments, opened and shown in a window of its own. */
    static GraphModelBase<SessionWindow, ?> memoryChart(String name, String vmArguments) throws Exception {
        LiveSession.start();
        ProfilingSession session = LiveSession.localSession(name);
        session.setVmArguments(vmArguments);
        ApplicationContext.getInstance().getSessions().add(session);
        SessionWindow window = LiveSession.onEdt(() -> FrontendApplication.getInstance().createWindow(false));
        LiveSession.open(window, session);
        // The page is taken from the new window, not from the main one.
        GraphModelBase<SessionWindow, ?> memory = LiveSession.onEdt(() -> page((TelemetryView) window.getSectionPanel().getService(TelemetryView.class), TelemetryType.HEAP_STATISTICS));
        LiveSession.waitFor(() -> {
            if (!memory.isShowing()) {
                window.getSectionPanel().showView(memory);
            }
            return memory.isShowing();
        }, 20000, "the memory chart");
        return memory;
    }

    /**
     * A memory pool picked in the "Memory pool" list and a collector picked in the "GC type" list
     * are charted, a pool with a maximum (the old generation) with its maximum as a size, a pool
     * without one (eden) with none.
     */
    @Test
    void aMemoryPoolAndAGcTypeArePickedFromTheirLists() throws Exception {
        LiveSession.start();
        TelemetryView telemetry = LiveSession.section(TelemetryView.class);
        GraphModelBase<SessionWindow, ?> memory = pick(telemetry, TelemetryType.HEAP_STATISTICS, "Memory pool:");
        assertTrue(maximum(memory, heapPool(true)).matches("[0-9][0-9,.]* (kB|MB|GB)"), "the pool's maximum as a size");
        assertNull(maximum(memory, heapPool(false)), "a maximum of a pool without one");
        pick(telemetry, TelemetryType.GC_STATISTICS, "GC type:");
    }

    /** A heap pool of this JVM, which the profiled one has as well: one with a maximum, or one without. */
    public static String heapPool(boolean withMaximum) {
        // getMax() is -1 when a pool has no maximum. The comparison runs before ==, so the check
        // reads (max >= 0) == withMaximum. A JVM without such a pool fails with
        // NoSuchElementException.
        return ManagementFactory.getMemoryPoolMXBeans().stream()
            .filter(pool -> pool.getType() == MemoryType.HEAP && pool.getUsage().getMax() >= 0 == withMaximum).findFirst().get().getName();
    }

    /** Picks the pool in the "Memory pool" list of the memory page: the maximum its legend shows, or null. */
    public static String maximum(GraphModelBase<SessionWindow, ?> page, String pool) throws Exception {
        JComboBox<?> pools = SwingSteps.inRow(page, "Memory pool:", JComboBox.class);
        LiveSession.waitFor(() -> {
            for (int i = 0; i < pools.getItemCount(); i++) {
                // The index is set only when it is not already selected, so a poll does not fire
                // another selection.
                if (((PoolSelector.PoolEntry) pools.getItemAt(i)).getLabel().equals(pool) && pools.getSelectedIndex() != i) {
                    pools.setSelectedIndex(i);
                }
            }
            PoolSelector.PoolEntry entry = (PoolSelector.PoolEntry) pools.getSelectedItem();
            // The chart follows the list on its own, so both the selection and the chart's
            // telemetry must be the pool's.
            return entry.getLabel().equals(pool) && page.getTelemetry() == entry.getValue();
        }, 60000, pool + " picked in the list");
        // Null when the page shows no MaximumLabel.
        return LiveSession.onEdt(() -> LiveSession.components(page, MaximumLabel.class).stream().map(MaximumLabel::getText).findFirst().orElse(null));
    }

    /**
     * A chart shows the samples of the time its tab was hidden: after another tab was shown for a
     * while, the memory samples go on through that time, each after the one before.
     */
    @Test
    void aChartShowsTheSamplesOfTheTimeItsTabWasHidden() throws Exception {
        LiveSession.start();
        TelemetryView telemetry = LiveSession.section(TelemetryView.class);
        GraphModelBase<SessionWindow, ?> memory = LiveSession.onEdt(() -> page(telemetry, TelemetryType.HEAP_STATISTICS));
        LiveSession.show(memory);
        LiveSession.waitFor(() -> hasSamplesOverTime(memory.getActiveTelemetry()), 60000, "memory samples");
        int hidden = LiveSession.onEdt(() -> memory.getActiveTelemetry().getEnd());
        LiveSession.show(LiveSession.onEdt(() -> page(telemetry, TelemetryType.THREAD_STATISTICS)));
        // The memory tab stays hidden for ten seconds.
        Thread.sleep(10000);
        LiveSession.show(memory);
        // The end must pass more than 1000 beyond where it stood, which means through the hidden
        // time.
        LiveSession.waitFor(() -> memory.getActiveTelemetry().getEnd() > hidden + 1000, 60000, "the samples of the hidden time");
        assertTrue(LiveSession.onEdt(() -> runsForward(memory.getActiveTelemetry())), "the memory samples run forward in time");
    }

    /** Each series has samples, each later than the one before and at most five seconds after it. */
    public static boolean runsForward(TelemetryBase telemetry) {
        for (Iterator<Series> it = telemetry.seriesIterator(); it.hasNext();) {
            Series series = it.next();
            int[] times = series.getBuffer().getTimes();
            int size = series.getBuffer().getSize();
            for (int i = 1; i < size; i++) {
                // A time no later than the one before, or more than 500 after it, fails the
                // series.
                if (times[i] <= times[i - 1] || times[i] - times[i - 1] > 500) {
                    return false;
                }
            }
            // An empty series fails too; the loop above has nothing to compare in it.
            if (size == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the page and picks the first single pool of its list (the entry after Heap or after the
     * sum of all GC types), until the chart and its legend show that pool.
     */
    public static GraphModelBase<SessionWindow, ?> pick(TelemetryView telemetry, TelemetryType type, String list) throws Exception {
        GraphModelBase<SessionWindow, ?> page = LiveSession.onEdt(() -> page(telemetry, type));
        LiveSession.show(page);
        JComboBox<?> pools = SwingSteps.inRow(page, list, JComboBox.class);
        // picked again while the list is rebuilt for data that is still coming in
        LiveSession.waitFor(() -> {
            // Entry 1 is the first single pool, and entry 0 must be the total. The index is set
            // only when it differs.
            if (pools.getItemCount() > 1 && pools.getSelectedIndex() != 1) {
                pools.setSelectedIndex(1);
            }
            PoolSelector.PoolEntry entry = (PoolSelector.PoolEntry) pools.getSelectedItem();
            return pools.getSelectedIndex() == 1 && ((PoolSelector.PoolEntry) pools.getItemAt(0)).isTotal() && !entry.isTotal()
                && page.getTelemetry() == entry.getValue() && !legend(page).isEmpty() && !legend(page).contains("");
        }, 60000, "a pool picked in the list " + list);
        return page;
    }

    /** The series whose color the plot of the chart shows. */
    private static Set<String> shownAreas(GraphModelBase<SessionWindow, ?> page) {
        // The whole painted plot is scanned; a series counts as shown if any pixel has exactly its
        // color.
        BufferedImage image = plotImage(page);
        Set<Integer> colors = new HashSet<Integer>();
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                colors.add(image.getRGB(x, y));
            }
        }
        Set<String> shown = new HashSet<String>();
        for (Iterator<Series> it = page.getTelemetry().seriesIterator(); it.hasNext();) {
            Series series = it.next();
            if (colors.contains(series.getColor().getRGB())) {
                shown.add(series.getLabel());
            }
        }
        return shown;
    }

    /** The plot of the chart as it is painted. */
    private static BufferedImage plotImage(GraphModelBase<SessionWindow, ?> page) {
        ScrollPane plot = LiveSession.components(page, ScrollPane.class).get(0);
        // TYPE_INT_RGB makes getRGB return fully opaque colors, as Color.getRGB of an opaque color
        // does, so the two compare equal. A plot of zero width or height makes this constructor
        // throw.
        BufferedImage image = new BufferedImage(plot.getWidth(), plot.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // Painted on the event thread, since every caller runs this inside onEdt.
        plot.paint(g);
        g.dispose();
        return image;
    }

    /**
     * Profiling > Add Bookmark, then Profiling > Edit Bookmarks lists the bookmark; renamed with
     * Edit Bookmark, its row shows the new name after OK.
     */
    @Test
    void editBookmarksListsABookmarkAdded() throws Exception {
        SessionWindow window = LiveSession.start();
        LiveSession.press(window.getAddBookmarkAction(), false);
        LiveSession.press(window.getEditBookmarksAction(), true);
        Window dialog = SwingSteps.window("Edit Bookmarks");
        JTable bookmarks = SwingSteps.find(dialog, JTable.class);
        // Column 1 holds the bookmark itself as an EdgeStyle.
        LiveSession.waitFor(() -> bookmarks.getRowCount() == 1 && bookmarks.getValueAt(0, 1) instanceof EdgeStyle, 10000, "the bookmark listed");
        Set<Integer> updatedRows = new HashSet<Integer>();
        SwingSteps.edt(() -> {
            // Rows the model reports as updated are recorded, so the check below sees that row 0
            // was announced, not only that its value changed.
            bookmarks.getModel().addTableModelListener(e -> updatedRows.add(e.getFirstRow()));
            bookmarks.setRowSelectionInterval(0, 0);
        });
        // the Edit Bookmark button shows its icon only
        JButton editButton = SwingSteps.find(dialog, JButton.class, b -> b.getAction() != null && "Edit Bookmark".equals(b.getAction().getValue(Action.NAME)));
        assertTrue(SwingSteps.edt(editButton::isEnabled), "Edit Bookmark is enabled");
        // Queued, because the button opens a modal dialog.
        SwingSteps.later(editButton::doClick);
        Window edit = SwingSteps.window("Edit EdgeStyle");
        SwingSteps.type(edit, "Description:", "renamed");
        SwingSteps.press(edit, "OK");
        // the row is updated (repainted) with the new name
        LiveSession.waitFor(() -> updatedRows.contains(0) && ((EdgeStyle) bookmarks.getValueAt(0, 1)).getLabel().equals("renamed"), 10000, "the row renamed");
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

    public static GraphModelBase<SessionWindow, ?> page(TelemetryView telemetry, TelemetryType type) {
        for (DockableView<SessionWindow> view : telemetry.getAllViews()) {
            // Null when no page of the section charts the type.
            if (view instanceof GraphModelBase && ((GraphModelBase<SessionWindow, ?>) view).getTelemetry().getType() == type) {
                return (GraphModelBase<SessionWindow, ?>) view;
            }
        }
        return null;
    }

    /** A series with at least two samples at different times and a value above zero. */
    public static boolean hasSamplesOverTime(TelemetryBase telemetry) {
        for (Iterator<Series> it = telemetry.seriesIterator(); it.hasNext();) {
            Series series = it.next();
            int[] times = series.getBuffer().getTimes();
            int size = series.getBuffer().getSize();
            // For example, times 0 and 1000 with a maximum above zero pass; a single sample, or
            // samples all at one time, do not.
            if (size >= 2 && times[size - 1] > times[0] && series.getMaxValue() > 0) {
                return true;
            }
        }
        return false;
    }
}
