package com.zendeno.frontend.lockgraph;

import com.jidesoft.swing.StyledLabel;
import com.ui.widgets.ActionLabel;
import com.zendeno.core.heapdump.MonitorEntry;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SectionPanel;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.TestHome;
import com.zendeno.frontend.export.SnapshotFiles;
import com.zendeno.frontend.monitors.MonitorDescriptions;
import com.zendeno.frontend.monitors.RecordingThresholdsPanel;
import com.zendeno.frontend.sessiondialogs.SwingSteps;
import com.zendeno.frontend.views.LiveSession;
import com.zendeno.frontend.views.MonitorView;
import com.zendeno.frontend.views.monitors.usage.ContentionTableModel;
import com.zendeno.frontend.views.monitors.usage.CurrentUsageView;
import com.zendeno.frontend.views.monitors.usage.UsageHistoryView;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The monitor views and lock graphs of a live session of BusyProgram, whose "lock-holder" thread
 * keeps a lock that "lock-waiter" waits for (the stand-in agent, stubs/nativeagent, reports it from the JVM's lock
 * information): the current locking graph and the current monitors show the lock held and waited
 * for; once monitor recording is on, the monitor history and the locking history graph show the
 * blocking events, and both the thresholds the session records them with, which their "[Change]"
 * link opens; a snapshot saved with Session / Save shows the recorded blocking events in its
 * monitor history.
 */
class MonitorViewsTest {

    @Test
    void currentLockingGraphAndCurrentMonitorsShowTheLockHeldAndWaitedFor() throws Exception {
        SessionWindow window = LiveSession.start();
        MonitorView monitors = LiveSession.section(MonitorView.class);

        CurrentLockingGraphView graph = LiveSession.view(monitors, CurrentLockingGraphView.class);
        LiveSession.show(graph);
        LiveSession.waitFor(() -> contention(window, graph.getContent().getEntries()) != null, 60000, "the lock in the current locking graph");
        // one node per thread and per monitor; a monitor that no thread owns (one that a thread
        // waits on with wait()) has no owner node
        assertTrue(LiveSession.onEdt(() -> graph.getContent().threadNodes.size() >= 2 && graph.getContent().monitorNodes.size() >= 1),
            "thread and monitor nodes");
        assertTrue(LiveSession.onEdt(() -> graph.getContent().getEntries().stream().anyMatch(entry -> entry.getOwningThreadId() == 0)),
            "a monitor without owner");
        assertTrue(LiveSession.onEdt(() -> graph.getContent().threadNodes.keySet().stream()
            .noneMatch(id -> MonitorDescriptions.getThreadLabel(window.getSectionPanel(), id).equals("<unknown>"))), "no <unknown> thread node");

        CurrentUsageView current = LiveSession.view(monitors, CurrentUsageView.class);
        LiveSession.show(current);
        LiveSession.waitFor(() -> contention(window, tableEntries(current)) != null, 60000, "the lock in the current monitors");
    }

    /** The current monitors' Show In Heap Walker is enabled only while a row is selected. */
    @Test
    void showInHeapWalkerOfTheCurrentMonitorsNeedsASelectedRow() throws Exception {
        SessionWindow window = LiveSession.start();
        MonitorView monitors = LiveSession.section(MonitorView.class);
        CurrentUsageView current = LiveSession.view(monitors, CurrentUsageView.class);
        LiveSession.show(current);
        LiveSession.waitFor(() -> contention(window, tableEntries(current)) != null, 60000, "the lock in the current monitors");
        JTable table = LiveSession.components(current, JTable.class).stream().filter(t -> t.getModel() instanceof ContentionTableModel).findFirst().get();
        assertFalse(LiveSession.onEdt(() -> table.getSelectedRow() == -1 && current.getActions().isEnabled()), "enabled with no row selected");
        assertTrue(LiveSession.onEdt(() -> {
            table.setRowSelectionInterval(0, 0);
            return current.getActions().isEnabled();
        }), "enabled with a row selected");
        assertFalse(LiveSession.onEdt(() -> {
            table.clearSelection();
            return current.getActions().isEnabled();
        }), "enabled after the selection is cleared");
    }

    @Test
    void monitorHistoryAndLockingHistoryGraphShowRecordedBlocking() throws Exception {
        SessionWindow window = LiveSession.start();
        MonitorView monitors = LiveSession.section(MonitorView.class);
        UsageHistoryView history = LiveSession.view(monitors, UsageHistoryView.class);
        LiveSession.show(history);
        // "Press [ ] to record monitor events"
        LiveSession.waitFor(() -> LiveSession.noticeAction(history) != null, 20000, "the record notice of the monitor history");
        LiveSession.press(LiveSession.onEdt(() -> LiveSession.noticeAction(history)), false);
        LiveSession.waitFor(() -> contention(window, tableEntries(history)) != null, 60000, "blocking events in the monitor history");
        LiveSession.waitFor(() -> sessionThresholds(history), 10000, "the session's thresholds in the monitor history");
        // their "[Change]" link opens the view's settings, where the thresholds are set
        ActionLabel change = SwingSteps.find(history, ActionLabel.class, l -> l.getText().equals("[Change]"));
        SwingUtilities.invokeLater(() -> change.dispatchEvent(new MouseEvent(change, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
        Window settings = TestHome.waitForWindow(w -> w instanceof Dialog && SwingSteps.search(w, com.zendeno.frontend.settings.RecordingThresholdsPanel.class, p -> true) != null);
        assertNotNull(settings, "the view settings with the recording thresholds");
        SwingSteps.press(settings, "Cancel");

        // The graph opens at the first recorded moment, where lock-waiter may not be blocked yet;
        // a blocking event of the table is shown in it with "Show In Graph".
        LockingHistoryGraphView historyGraph = LiveSession.view(monitors, LockingHistoryGraphView.class);
        LiveSession.waitFor(() -> showInGraph(window, history, historyGraph.getContent()), 60000,
            "a blocking event of the monitor history recorded in the locking history graph");
        LiveSession.waitFor(() -> historyGraph.isShowing() && contention(window, historyGraph.getContent().getEntries()) != null,
            20000, "blocking events in the locking history graph");
        assertTrue(LiveSession.onEdt(() -> sessionThresholds(historyGraph)), "the session's thresholds in the locking history graph");
        LiveSession.press(monitors.getRecordAction(), false);
        LiveSession.waitFor(() -> !monitors.getRecordAction().isRecording(), 20000, "monitor recording off");
    }

    @Test
    void aSavedSnapshotShowsTheRecordedBlockingInItsMonitorHistory(@TempDir Path dir) throws Exception {
        SessionWindow window = LiveSession.start();
        MonitorView monitors = LiveSession.section(MonitorView.class);
        UsageHistoryView history = LiveSession.view(monitors, UsageHistoryView.class);
        LiveSession.show(history);
        // monitor recording switched on with its tool bar button
        LiveSession.press(monitors.getRecordAction(), false);
        LiveSession.waitFor(() -> contention(window, tableEntries(history)) != null, 60000, "blocking events in the monitor history");

        // Session / Save, then the file opened with Session / Open Snapshot of a new window
        File file = dir.resolve("monitors.jps").toFile();
        LiveSession.press(LiveSession.onEdt(() -> window.getSaveSnapshotAction()), true);
        SwingSteps.chooseFile("Save snapshot", file);
        assertEquals("Snapshot was saved to file.", SwingSteps.answerMessage());
        LiveSession.press(monitors.getRecordAction(), false);
        SessionWindow opened = LiveSession.openSnapshot(file);
        UsageHistoryView saved = LiveSession.view(LiveSession.onEdt(() -> opened.getSectionPanel().getService(MonitorView.class)), UsageHistoryView.class);
        // shown again while the snapshot that is still loading brings up another view
        LiveSession.waitFor(() -> {
            if (!saved.isShowing()) {
                opened.getSectionPanel().showView(saved);
            }
            return saved.isShowing() && LiveSession.noticeAction(saved) == null && contention(opened, tableEntries(saved)) != null;
        }, 60000, "the saved blocking events in the snapshot's monitor history");
    }

    @Test
    void aSnapshotOpenedAfterAnotherNamesItsOwnThreadsInTheMonitorHistory(@TempDir Path dir) throws Exception {
        // saved offline by two runs of one program: the same thread ids, other names
        File[] files = new File[2];
        for (int i = 0; i < files.length; i++) {
            files[i] = SnapshotFiles.savedOffline(dir.toFile(), i + ".jps", "monitors", "run" + i + "-");
        }
        SessionWindow window = LiveSession.openSnapshot(files[0]);
        waitForBlocking(window, "run0-");
        // Session / Open Snapshot of the same window, "This window is currently in use" answered with This Window
        LiveSession.openSnapshot(window);
        SwingSteps.chooseFile("Open snapshot", files[1]);
        SwingSteps.press(SwingSteps.window("ZendeNo"), "This Window");
        waitForBlocking(window, "run1-");
    }

    /**
     * Waits for the window's monitor history to show the contender blocked by the holder, named
     * with the prefix, and for the snapshot's loading progress to close, as a user does.
     */
    private static void waitForBlocking(SessionWindow window, String prefix) throws Exception {
        UsageHistoryView history = LiveSession.view(LiveSession.onEdt(() -> window.getSectionPanel().getService(MonitorView.class)), UsageHistoryView.class);
        List<Object> names = Arrays.asList(prefix + "contender [main]", prefix + "holder [main]");
        LiveSession.waitFor(() -> {
            if (!history.isShowing()) {
                window.getSectionPanel().showView(history);
            }
            return !window.getSessionController().isProgressVisible() && LiveSession.components(history, JTable.class).stream().map(JTable::getModel).filter(m -> m instanceof ContentionTableModel)
                .anyMatch(m -> IntStream.range(0, m.getRowCount()).anyMatch(r -> names.equals(Arrays.asList(m.getValueAt(r, 5), m.getValueAt(r, 6)))));
        }, 60000, names + " in the monitor history");
    }

    /**
     * The main thread of a session of BusyProgram "waits" waits 400 ms on a monitor between sleeps
     * of 1,600 ms: after 5 s of the session, its wait in the current monitors has lasted about 400 ms
     * at most (600 ms for a loaded machine), not since the thread's state began.
     */
    @Test
    void currentMonitorsShowTheWaitGoingOnSinceItBegan() throws Exception {
        SessionWindow window = LiveSession.openWindow("waits");
        MonitorView monitors = LiveSession.onEdt(() -> (MonitorView) window.getSectionPanel().getService(MonitorView.class));
        CurrentUsageView current = LiveSession.view(monitors, CurrentUsageView.class);
        CurrentLockingGraphView graph = LiveSession.view(monitors, CurrentLockingGraphView.class);
        MonitorEntry[] wait = new MonitorEntry[1];
        // the current monitors' tab clicked again and again (each time it asks for the monitors now)
        LiveSession.waitFor(() -> {
            tableEntries(current).stream().filter(entry -> window.getMainPanel().getDurationUnits() > 500
                && MonitorDescriptions.getThreadLabel(window.getSectionPanel(), entry.getWaitingThreadId()).startsWith("main")).forEach(entry -> wait[0] = entry);
            window.getSectionPanel().showView(graph);
            window.getSectionPanel().showView(current);
            return wait[0] != null;
        }, 60000, "the main thread's wait in the current monitors after 5 s");
        assertTrue(wait[0].getDurationValue() <= 600000, "waiting for " + wait[0].getDurationValue() + " \u00B5s");
    }

    /**
     * Once the graph has recorded a blocking event of the history table, selects it in the table
     * and shows it in the graph.
     */
    private static boolean showInGraph(SessionWindow window, UsageHistoryView history, LockingHistoryGraph graph) {
        MonitorEntry blocked = contention(window, tableEntries(history));
        if (blocked == null) {
            return false;
        }
        synchronized (graph.getLock()) {
            if (graph.getEvents().stream().noneMatch(event -> event.getTime() == blocked.getTime())) {
                return false;
            }
        }
        history.selectEntry(blocked);
        assertTrue(history.getShowInGraphAction().isEnabled(), "Show In Graph enabled for the selected event");
        history.getShowInGraphAction().actionPerformed(new ActionEvent(history, 0, null));
        return true;
    }

    /** Whether the view's "Recording thresholds" read the session's: 1,000 \u00B5s blocking, 100,000 \u00B5s waiting. */
    private static boolean sessionThresholds(java.awt.Container view) {
        String text = LiveSession.components(LiveSession.components(view, RecordingThresholdsPanel.class).get(0), StyledLabel.class).get(0).getText();
        return text.equals(FrontendApplication.formatNumber(1000) + " \u00B5s blocking / " + FrontendApplication.formatNumber(100000) + " \u00B5s waiting ");
    }

    /** An event where lock-waiter is blocked on a monitor that lock-holder owns, or null. */
    private static MonitorEntry contention(SessionWindow window, List<MonitorEntry> entries) {
        SectionPanel panel = window.getSectionPanel();
        for (MonitorEntry entry : entries) {
            if (entry.isBlocked()
                && MonitorDescriptions.getThreadLabel(panel, entry.getWaitingThreadId()).startsWith("lock-waiter")
                && entry.getOwningThreadId() != null
                && MonitorDescriptions.getThreadLabel(panel, entry.getOwningThreadId()).startsWith("lock-holder")) {
                return entry;
            }
        }
        return null;
    }

    private static List<MonitorEntry> tableEntries(java.awt.Container view) {
        List<MonitorEntry> entries = new ArrayList<MonitorEntry>();
        for (JTable table : LiveSession.components(view, JTable.class)) {
            if (table.getModel() instanceof ContentionTableModel) {
                ContentionTableModel model = (ContentionTableModel) table.getModel();
                for (int r = 0; r < model.getRowCount(); r++) {
                    entries.add(model.getEventAt(r));
                }
            }
        }
        return entries;
    }
}
