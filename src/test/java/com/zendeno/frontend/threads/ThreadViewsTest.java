package com.zendeno.frontend.threads;

import com.zendeno.core.heapdump.ThreadStatus2;
import com.zendeno.core.heapdump.ThreadSnapshot;
import com.zendeno.core.heapdump.RecordSet;
import com.zendeno.core.timeline.ThreadSeries;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.trace.StackTraceList;
import com.zendeno.frontend.export.SnapshotFiles;
import com.zendeno.frontend.views.BusyProgram;
import com.zendeno.frontend.views.LiveSession;
import com.zendeno.frontend.views.TelemetryView;
import com.zendeno.frontend.views.TelemetryViewsTest;
import com.zendeno.frontend.views.ThreadsView;
import com.zendeno.frontend.sessiondialogs.SwingSteps;
import com.zendeno.frontend.heapwalker.HeapWalkerSteps;
import com.zendeno.frontend.tree.view.ExportAndQuickSearchTest;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.core.charts.TelemetryType;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The thread views of a live session of BusyProgram (the stand-in agent, stubs/nativeagent, answers): the
 * thread history shows the program's threads with their states over time (the busy worker
 * runnable, the lock waiter blocked, main waiting), the thread monitor lists them with the CPU
 * time that the JVM reports, and thread dumps taken with the view's buttons show the threads with
 * their stacks.
 */
class ThreadViewsTest {

    @Test
    void threadHistoryShowsThreadsWithTheirStates() throws Exception {
        LiveSession.start();
        ThreadsView threads = LiveSession.section(ThreadsView.class);
        ThreadHistoryView history = LiveSession.view(threads, ThreadHistoryView.class);
        LiveSession.show(history);
        try {
            // The history fills in over time, so all three states are awaited together rather than
            // checked once.
            LiveSession.waitFor(() -> hadState(history, "busy-worker", ThreadStatus2.RUNNABLE)
                && hadState(history, "main", ThreadStatus2.WAITING)
                && hadState(history, "lock-waiter", ThreadStatus2.BLOCKED), 60000, "threads with their states in the thread history");
        } catch (AssertionError e) {
            // Rethrown with every thread's recorded states, read on the EDT, so a timeout shows
            // what the history did hold.
            throw new AssertionError(e.getMessage() + ": " + LiveSession.onEdt(() -> states(history)), e);
        }
        // A history whose maximum time exceeds its minimum spans more than one sample.
        assertTrue(LiveSession.onEdt(() -> history.getMaxTime() > history.getMinTime()), "states over time");
    }

    @Test
    void threadHistoryGoesOnWhileTheThreadsStayInOneState() throws Exception {
        SessionWindow window = LiveSession.openWindow("steady");
        // This window is opened by name instead of started, so its section is read from the window
        // on the EDT.
        ThreadsView threads = LiveSession.onEdt(() -> (ThreadsView) window.getSectionPanel().getService(ThreadsView.class));
        ThreadHistoryView history = LiveSession.view(threads, ThreadHistoryView.class);
        // showView is repeated inside the wait until the view is actually showing.
        LiveSession.waitFor(() -> {
            window.getSectionPanel().showView(history);
            return history.isShowing();
        }, 20000, "the thread history");
        // after 15 s of the session, its history reaches the session's time (10 ms units), as the
        // history's next thread states come in
        LiveSession.waitFor(() -> window.getMainPanel().getDurationUnits() > 1500, 60000, "15 s of the session");
        // 200 units is 2 s, so the history must lag the session's duration by less than 2 s.
        LiveSession.waitFor(() -> history.getMaxTime() > window.getMainPanel().getDurationUnits() - 200, 20000,
            "the thread history at the session's time");
    }

    /**
     * A bookmark (Profiling > Add Bookmark) is listed in the HTML export of the Thread History at
     * the time that the memory telemetry's export lists (to the tenth of a second they show): both
     * charts start at the agent's first samples.
     */
    @Test
    void threadHistoryExportListsABookmarkAtTheTelemetrysTime(@TempDir File dir) throws Exception {
        SessionWindow window = LiveSession.start();
        ThreadHistoryView history = LiveSession.view(LiveSession.section(ThreadsView.class), ThreadHistoryView.class);
        LiveSession.show(history);
        // 300 units of 10 ms is 3 s of history before the bookmark is added.
        LiveSession.waitFor(() -> history.getMaxTime() > history.getMinTime() + 300, 60000, "3 s of thread history");
        LiveSession.press(window.getAddBookmarkAction(), false);
        Thread.sleep(3000);
        double historyTime = bookmarkSeconds(ExportAndQuickSearchTest.export(AbstractGraphExporter.htmlFormat, new File(dir, "history.html")));
        LiveSession.show(TelemetryViewsTest.page(LiveSession.section(TelemetryView.class), TelemetryType.HEAP_STATISTICS));
        double telemetryTime = bookmarkSeconds(ExportAndQuickSearchTest.export(AbstractGraphExporter.htmlFormat, new File(dir, "memory.html")));
        // 0.15 s leaves room for both pages rounding to a tenth of a second, for example 3.0
        // against 3.1; a negative time fails.
        assertTrue(historyTime >= 0 && Math.abs(historyTime - telemetryTime) < 0.15, "thread history at " + historyTime + " s, telemetry at " + telemetryTime + " s");
    }

    /** The time of the one bookmark that the exported page lists ("at 3.0 s: Unnamed bookmark"). */
    private static double bookmarkSeconds(String html) {
        // The minus sign is matched so that a bookmark before the chart's start is parsed and then
        // fails the ">= 0" check instead of going unmatched.
        Matcher at = Pattern.compile("at (-?[0-9.]+) s: ").matcher(html);
        assertTrue(at.find(), html);
        // Only the first match is read; a page with more bookmarks yields the earliest one listed.
        return Double.parseDouble(at.group(1));
    }

    @Test
    void threadMonitorListsTheThreads() throws Exception {
        LiveSession.start();
        ThreadsView threads = LiveSession.section(ThreadsView.class);
        ThreadMonitorView monitor = LiveSession.view(threads, ThreadMonitorView.class);
        LiveSession.show(monitor);
        LiveSession.waitFor(() -> tableHas(monitor, "busy-worker") && tableHas(monitor, "main"), 60000, "threads in the thread monitor");
        // the busy worker's CPU time is the one that its JVM reports (jcmd Thread.print), read a little
        // later; the view's thread times come every few seconds, and the first it shows may be from
        // before it was shown: its next update brings them up to date
        LiveSession.waitFor(() -> cpuMillis(monitor, "busy-worker") > 3000, 60000, "3 s of CPU time of busy-worker");
        // The view's CPU time is reread for up to 20 s, because the view updates only every few
        // seconds.
        long end = System.currentTimeMillis() + 20000;
        long shown;
        long reported;
        do {
            // The shown time is read before the JVM's, so the reported time is the later one and
            // may not be smaller.
            shown = LiveSession.onEdt(() -> cpuMillis(monitor, "busy-worker"));
            reported = jvmCpuMillis("busy-worker");
        } while (!(shown <= reported && reported - shown < 10000) && System.currentTimeMillis() < end);
        assertTrue(shown <= reported && reported - shown < 10000, "CPU time shown " + shown + " ms, reported " + reported + " ms");
    }

    @Test
    void threadDumpShowsThreadsAndTheirStacks(@TempDir File dir) throws Exception {
        LiveSession.start();
        ThreadsView threads = LiveSession.section(ThreadsView.class);
        ThreadDumpsView dumps = LiveSession.view(threads, ThreadDumpsView.class);
        LiveSession.show(dumps);
        // "Press [ ] to take a thread dump", then Take Thread Dump again
        LiveSession.waitFor(() -> LiveSession.noticeAction(dumps) != null, 20000, "the notice of the thread dumps");
        // The notice's action is read on the EDT and then pressed.
        LiveSession.press(LiveSession.onEdt(() -> LiveSession.noticeAction(dumps)), false);
        LiveSession.waitFor(() -> dumpCount(dumps) == 1, 60000, "the first thread dump");
        // The second dump is taken with the view's own dump action, not with the notice.
        LiveSession.press(dumps.getDumpActions(), false);
        LiveSession.waitFor(() -> dumpCount(dumps) == 2, 60000, "the second thread dump");
        // the newest dump is selected and its threads are listed
        LiveSession.waitFor(() -> threadList(dumps) != null && indexOf(threadList(dumps), "busy-worker") >= 0, 60000,
            "the threads of the thread dump");
        // indexOf is known to be at least 0 here from the wait above; the selection is changed on
        // the EDT.
        LiveSession.onEdt(() -> {
            JList<?> list = threadList(dumps);
            list.setSelectedIndex(indexOf(list, "busy-worker"));
            return null;
        });
        // the worker's stack: BusyProgram.spin called from its run method
        try {
            // The check searches the text of every stack frame listed in the view for the class
            // name.
            LiveSession.waitFor(() -> stack(dumps).toString().contains("BusyProgram"), 30000, "the stack of busy-worker");
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ": " + LiveSession.onEdt(() -> stack(dumps)), e);
        }
        // exported to HTML with the window's export, "All thread dumps" chosen in its dialog: both
        // dumps' threads, with the group and thread images that the page links beside it
        String html = ExportAndQuickSearchTest.export(AbstractGraphExporter.htmlFormat, new File(dir, "dumps.html"), dialog -> {
            try {
                // The dialog's choice of dumps is the one combo box with exactly two entries.
                JComboBox<?> choice = SwingSteps.find(dialog, JComboBox.class, box -> box.getItemCount() == 2);
                // The box must be laid out and showing before its selection is set.
                LiveSession.waitFor(() -> choice.isShowing() && choice.getWidth() > 0, 10000, "the choice of the dumps shown");
                SwingSteps.edt(() -> choice.setSelectedItem("All thread dumps"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Splitting into three parts means "Thread dump taken at" occurs twice, once for each
        // dump.
        assertTrue(html.split("Thread dump taken at").length == 3 && html.contains("Thread <b>busy-worker</b>") && html.contains("BusyProgram"), html);
        // Every url(...) in the page names a file relative to the export directory; at least one
        // is required, and each must exist.
        Matcher image = Pattern.compile("url\\(([^)]+)\\)").matcher(html);
        assertTrue(image.find(), html);
        do {
            assertTrue(new File(dir, image.group(1)).isFile(), image.group(1));
        } while (image.find());
    }

    /**
     * A snapshot with two thread dumps, opened with Session / Open Snapshot: its Thread Dumps view
     * lists both with no dump taken, the newest first and selected (the thread started between
     * them is in it).
     */
    @Test
    void aSnapshotsThreadDumpsAreListedNewestFirst(@TempDir File dir) throws Exception {
        SessionWindow window = LiveSession.openSnapshot(SnapshotFiles.withThreadDumps(dir));
        ThreadDumpsView dumps = LiveSession.view(window.getSectionPanel().getService(ThreadsView.class), ThreadDumpsView.class);
        LiveSession.waitFor(() -> {
            window.getSectionPanel().showView(dumps);
            return dumpCount(dumps) == 2;
        }, 60000, "the snapshot's two thread dumps");
        ThreadDumpList list = LiveSession.onEdt(() -> LiveSession.components(dumps, ThreadDumpList.class).get(0));
        // The newest dump has the larger timestamp, only it is selected, and the thread "late"
        // appears in it.
        assertTrue(LiveSession.onEdt(() -> list.getItems().get(0).getTimestamp() > list.getItems().get(1).getTimestamp()
            && list.getSelectedDumps().equals(list.getItems().subList(0, 1))
            && indexOf(threadList(dumps), "late") >= 0), "the newest dump first and selected");
    }

    /**
     * Two snapshots with different thread dumps opened in turn in one window, the second from the
     * window's start center in This Window: the second lists only its own two dumps, newest first
     * and selected.
     */
    @Test
    void aSnapshotOpenedOverAnotherListsOnlyItsOwnThreadDumps(@TempDir File dir) throws Exception {
        File first = SnapshotFiles.savedOffline(dir, "first.jps", "dumps");
        File second = SnapshotFiles.withThreadDumps(dir);
        SessionWindow window = LiveSession.openSnapshot(first);
        ThreadDumpsView dumps = LiveSession.view(window.getSectionPanel().getService(ThreadsView.class), ThreadDumpsView.class);
        ThreadDumpList list = LiveSession.onEdt(() -> LiveSession.components(dumps, ThreadDumpList.class).get(0));
        LiveSession.waitFor(() -> dumpCount(dumps) == 2, 60000, "the first snapshot's two thread dumps");
        // The first snapshot's dumps are copied now so they can be compared after the list is
        // refilled.
        List<RecordSet> firstDumps = LiveSession.onEdt(() -> new ArrayList<RecordSet>(list.getItems()));
        // Session / Start Center of the window, Open Snapshots, Start, "This Window" (the first closed)
        JMenuItem start = HeapWalkerSteps.menuItem(window.getJMenuBar(), "Session", "Start Center");
        assertTrue(LiveSession.onEdt(start::isEnabled));
        // invokeLater lets the test thread go on to find the start center window while the click
        // is handled.
        SwingUtilities.invokeLater(start::doClick);
        Window center = SwingSteps.window("ZendeNo Start Center");
        JTabbedPane tabs = SwingSteps.find(center, JTabbedPane.class);
        SwingSteps.edt(() -> tabs.setSelectedIndex(tabs.indexOfTab("Open Snapshots")));
        SwingSteps.pressLater(center, "Start");
        // "This Window" opens the second snapshot in place of the first.
        SwingSteps.press(SwingSteps.window("ZendeNo"), "This Window");
        SwingSteps.chooseFile("Open snapshot", second);
        // get(0) is reached only once dumpCount is above 0; a first item that is not one of the
        // old dumps marks the new snapshot.
        LiveSession.waitFor(() -> window.getSessionController().isConnected() && dumpCount(dumps) > 0
            && !firstDumps.contains(list.getItems().get(0)), 60000, "the second snapshot's thread dumps");
        // Neither listed dump may come from the first snapshot.
        assertTrue(LiveSession.onEdt(() -> list.getItems().size() == 2 && list.getItems().get(0).getTimestamp() > list.getItems().get(1).getTimestamp()
            && !firstDumps.contains(list.getItems().get(1)) && list.getSelectedDumps().equals(list.getItems().subList(0, 1))),
            "only the second snapshot's dumps, newest first and selected: " + LiveSession.onEdt(() -> list.getItems().size() + " listed, " + list.getSelectedDumps().size() + " selected"));
    }

    /** True if the history shows the thread and it was in the state at some time. */
    private static boolean hadState(ThreadHistoryView history, String name, ThreadStatus2 state) {
        ListModel<?> items = history.getVisibleItems();
        for (int i = 0; i < items.getSize(); i++) {
            ThreadSeries series = (ThreadSeries) items.getElementAt(i);
            if (series.getThread().getThreadName().equals(name)) {
                // the states over time, as the history graph paints them
                int[] values = series.getBuffer().getValues();
                for (int s = 0; s < series.getBuffer().getSize(); s++) {
                    if (ThreadStatus2.fromId(values[s]) == state) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static String states(ThreadHistoryView history) {
        StringBuilder text = new StringBuilder();
        ListModel<?> items = history.getVisibleItems();
        for (int i = 0; i < items.getSize(); i++) {
            ThreadSeries series = (ThreadSeries) items.getElementAt(i);
            // The array is cut to the buffer's size so unused slots are not printed.
            int[] values = java.util.Arrays.copyOf(series.getBuffer().getValues(), series.getBuffer().getSize());
            text.append(series.getThread().getThreadName()).append(java.util.Arrays.toString(values)).append(' ');
        }
        return text.toString();
    }

    private static boolean tableHas(java.awt.Container view, String text) {
        for (JTable table : LiveSession.components(view, JTable.class)) {
            for (int r = 0; r < table.getRowCount(); r++) {
                for (int c = 0; c < table.getColumnCount(); c++) {
                    // String.valueOf turns a null cell into "null", so an empty cell never throws
                    // here.
                    if (text.equals(String.valueOf(table.getValueAt(r, c)))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The thread's CPU time in the monitor's table ("m:ss.mmm"), in ms; -1 while it is not listed. */
    private static long cpuMillis(java.awt.Container view, String thread) {
        for (JTable table : LiveSession.components(view, JTable.class)) {
            for (int r = 0; r < table.getRowCount(); r++) {
                // Cells are read from the model by its column constants, whatever the column order
                // on screen.
                if (thread.equals(table.getModel().getValueAt(r, ThreadMonitorModel.NAME_COLUMN))) {
                    String[] time = String.valueOf(table.getModel().getValueAt(r, ThreadMonitorModel.CPU_COLUMN)).split("[:.]");
                    // "1:05.250" splits into 1, 05 and 250: (1 * 60 + 5) * 1000 + 250 = 65250 ms.
                    return (Long.parseLong(time[0]) * 60 + Long.parseLong(time[1])) * 1000 + Long.parseLong(time[2]);
                }
            }
        }
        // -1 keeps the "> 3000" wait waiting until the thread is listed.
        return -1;
    }

    /** The thread's CPU time in ms that the JVM of the profiled BusyProgram reports in a thread dump. */
    private static long jvmCpuMillis(String thread) throws Exception {
        // The first descendant process whose command line names BusyProgram is taken; get() throws
        // if none is running.
        ProcessHandle program = ProcessHandle.current().descendants()
            .filter(p -> p.info().commandLine().orElse("").contains(BusyProgram.class.getName())).findFirst().get();
        Process jcmd = new ProcessBuilder(System.getProperty("java.home") + "/bin/jcmd", String.valueOf(program.pid()), "Thread.print").start();
        String dump = new String(jcmd.getInputStream().readAllBytes());
        // The thread's name is matched in quotes on its header line of the Thread.print output,
        // followed by its cpu=...ms.
        Matcher cpu = Pattern.compile("\"" + thread + "\".* cpu=([0-9.]+)ms").matcher(dump);
        assertTrue(cpu.find(), dump);
        // Fractions of a millisecond are dropped.
        return (long) Double.parseDouble(cpu.group(1));
    }

    /** The number of dumps in the list of thread dumps. */
    private static int dumpCount(java.awt.Container view) {
        // The first ThreadDumpList in the view is counted; the view must already contain one.
        return LiveSession.components(view, ThreadDumpList.class).get(0).getItems().size();
    }

    /** The list of the threads of the selected dump. */
    private static JList<?> threadList(java.awt.Container view) {
        // This returns the first ThreadSelectionList found, or null while the view has none.
        for (ThreadSelectionList list : LiveSession.components(view, ThreadSelectionList.class)) {
            return list;
        }
        return null;
    }

    private static int indexOf(JList<?> list, String threadName) {
        for (int i = 0; i < list.getModel().getSize(); i++) {
            Object item = list.getModel().getElementAt(i);
            // Items that are not ThreadSnapshots are skipped.
            if (item instanceof ThreadSnapshot && ((ThreadSnapshot) item).getThreadName().equals(threadName)) {
                return i;
            }
        }
        return -1;
    }

    private static List<String> stack(java.awt.Container view) {
        List<String> frames = new ArrayList<String>();
        // The frames of every stack list in the view are joined into one list.
        for (StackTraceList list : LiveSession.components(view, StackTraceList.class)) {
            for (int i = 0; i < list.getModel().getSize(); i++) {
                frames.add(String.valueOf(list.getModel().getElementAt(i)));
            }
        }
        return frames;
    }
}
