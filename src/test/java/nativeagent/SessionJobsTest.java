package nativeagent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendeno.api.platform.structures.ThreadInfo;
import com.zendeno.core.charts.MemoryPoolsTelemetry;
import com.zendeno.core.charts.TelemetryType;
import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.message.CpuHotspotsRequest;
import com.zendeno.core.comm.message.CpuTreeRequest;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.CpuHotspotsMessage;
import com.zendeno.core.comm.messages.CpuTreeResponse;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendExportApplication;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.TestHome;
import com.zendeno.frontend.chart.GraphModelBase;
import com.zendeno.frontend.commands.PrintMessageCommand;
import com.zendeno.frontend.commands.RecordingType;
import com.zendeno.frontend.commands.SaveSnapshotCommand;
import com.zendeno.frontend.commands.StartRecordingCommand;
import com.zendeno.frontend.export.CommandLineRun;
import com.zendeno.frontend.filters.Filter;
import com.zendeno.frontend.filters.FilterMode;
import com.zendeno.frontend.aggregation.AllObjectsView;
import com.zendeno.frontend.heapwalker.HeapWalkerSteps;
import com.zendeno.frontend.heapwalker.HprofFixture;
import com.zendeno.frontend.sessiondialogs.SwingSteps;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings2.types.SessionType;
import com.zendeno.frontend.trigger.impl.RepeatMode;
import com.zendeno.frontend.trigger.impl.TimerTrigger;
import com.zendeno.frontend.trigger3.OutputTarget;
import com.zendeno.frontend.trigger3.Trigger;
import com.zendeno.frontend.trigger3.TriggerType;
import com.zendeno.frontend.views.BusyProgram;
import com.zendeno.frontend.views.CpuView;
import com.zendeno.frontend.views.FrontendModel;
import com.zendeno.frontend.views.LiveSession;
import com.zendeno.frontend.views.TelemetryView;
import com.zendeno.frontend.views.TelemetryViewsTest;
import com.zendeno.frontend.views.ThreadsView;
import com.zendeno.frontend.views.cpu.recording.SequenceConfig;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.views.hotspot.HotSpotType;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the stand-in for the native profiling library, each from the program's start: a
 * local session reaches the live views, and the window and its terminal name the session started
 * next in it from the start center; a remote session attaches to a program started by hand with
 * the arguments ProfilingArgumentsApplication prints, and a snapshot saved from it opens again; a
 * wrong port and a program that ends are reported as the front end reports them.
 */
class SessionJobsTest {
    @TempDir
    Path dir;

    @BeforeAll
    static void useStandIn() {
        AgentFiles.useStandIn();
    }

    @Test
    void aLocalSessionReachesTheTelemetryThreadAndCpuViews() throws Exception {
        SessionWindow window = LiveSession.start();
        FrontendSessionController controller = window.getSessionController();
        LiveSession.waitFor(() -> threadNames(window).contains("busy-worker"), 60000, "the program's thread in the threads view");
        LiveSession.waitFor(() -> controller.isTelemetryReady(), 60000, "telemetry");
        LiveSession.onEdt(() -> {
            controller.setRecordCpu(true);
            return null;
        });
        LiveSession.waitFor(() -> callTreeHas(window, "BusyProgram", "spin"), 60000, "BusyProgram.spin in the call tree");
    }

    @Test
    void profilingSaveHprofSnapshotIsConfirmedWithTheOkButtonOfItsDialog() throws Exception {
        SessionWindow window = LiveSession.start();
        File hprof = dir.resolve("saved.hprof").toFile();
        click(window, "Save HPROF snapshot");
        Window dialog = SwingSteps.window("Save an HPROF snapshot");
        SwingSteps.type(dialog, "Snapshot file:", hprof.getPath());
        JButton ok = SwingSteps.button(dialog, JButton.class, "OK");
        // The OK button's visible part must be as large as the button itself, which means the
        // dialog does not clip it.
        assertEquals(ok.getSize(), LiveSession.onEdt(() -> ok.getVisibleRect().getSize()), "the whole OK button shows");
        SwingSteps.press(dialog, "OK");
        closeMessage("HPROF snapshot was saved to");
        assertTrue(hprof.length() > 0, "the HPROF snapshot file");
    }

    @Test
    void aRemoteSessionAttachesToTheProgramStartedByHandAndItsSnapshotOpensAgain() throws Exception {
        LiveSession.start();
        Process program = startByHand();
        try {
            SessionWindow window = openRemoteSession(port);
            LiveSession.waitFor(() -> window.getSessionController().isConnected(), 60000, "connection");
            LiveSession.waitFor(() -> threadNames(window).contains("worker"), 60000, "the program's thread in the threads view");
            LiveSession.onEdt(() -> {
                window.getSessionController().setRecordCpu(true);
                return null;
            });
            LiveSession.waitFor(() -> callTreeHas(window, "ProfiledProgram", "compute"), 60000, "ProfiledProgram.compute in the call tree");

            // Detach Session stops the recording; Attach Session profiles the program again
            long detached = tree(window, false).getValue();
            click(window, "Detach Session");
            LiveSession.waitFor(() -> !window.getSessionController().isConnected(), 30000, "detached");
            click(window, "Attach Session");
            LiveSession.waitFor(() -> window.getSessionController().isConnected(), 60000, "attached again");
            click(window, "Record CPU Data");
            LiveSession.waitFor(() -> {
                CallTreeNode tree = tree(window, false);
                return tree != null && tree.getValue() > detached;
            }, 60000, "the CPU times growing again");

            File snapshot = dir.resolve("remote.jps").toFile();
            // invokeLater runs the save on the event thread without blocking the test thread,
            // which must stay free to find and close the message that follows.
            SwingUtilities.invokeLater(() -> window.getSessionController().saveSnapshot(snapshot));
            closeMessage("Snapshot was saved to file.");
            window.getSessionController().disconnect();

            SessionWindow opened = LiveSession.onEdt(() -> FrontendApplication.getInstance().createWindow(false));
            LiveSession.onEdt(() -> opened.openSnapshot(snapshot));
            LiveSession.waitFor(() -> threadNames(opened).contains("worker"), 60000, "the thread in the snapshot's threads view");
            LiveSession.waitFor(() -> callTreeHas(opened, "ProfiledProgram", "compute"), 60000, "compute in the snapshot's call tree");
        } finally {
            program.destroy();
        }
    }

    @Test
    void aWrongPortAndAnEndedProgramAreReported() throws Exception {
        LiveSession.start();
        int wrongPort = AgentFiles.freePort();
        openRemoteSession(wrongPort);
        closeMessage("Could not connect to 127.0.0.1:" + wrongPort + ".");
        // then the front end offers the session's settings for a correction: not taken
        Window settings = TestHome.waitForWindow(TestHome.titled("Session Settings"));
        // The settings window may not appear within the wait, and then there is nothing to close.
        if (settings != null) {
            SwingUtilities.invokeAndWait(settings::dispose);
        }

        Process program = startByHand();
        try {
            SessionWindow attached = openRemoteSession(port);
            LiveSession.waitFor(() -> attached.getSessionController().isConnected(), 60000, "connection");
            // the program ends (its shutdown runs): the front end learns that the VM exited
            program.destroy();
            closeMessage("The JVM has exited.");
        } finally {
            // A forcible end in every case means no program is left running if an assertion fails
            // first.
            program.destroyForcibly();
        }
    }

    @Test
    void aProgramProfiledOfflineSavesASnapshotThatTheExportShows() throws Exception {
        File snapshot = dir.resolve("offline.jps").toFile();
        Process program = startByHand("offline,id=1", snapshot.getPath());
        // waitFor returns false if the program is still running after 60 seconds.
        assertTrue(program.waitFor(60, TimeUnit.SECONDS), "the program ends by itself");
        File hotSpots = dir.resolve("hotspots.csv").toFile();
        CommandLineRun export = CommandLineRun.run(dir.toFile(), FrontendExportApplication.class, snapshot.getPath(), "HotSpots", hotSpots.getPath());
        assertTrue(export.getOutput().contains("Export completed successfully."), export.toString());
        assertTrue(Files.readString(hotSpots.toPath()).contains("nativeagent.ProfiledProgram.compute"), Files.readString(hotSpots.toPath()));
    }

    @Test
    void aSnapshotSavedOfflineHoldsTheObjectsMadeRightAfterAllocationRecordingWasSwitchedOn() throws Exception {
        File snapshot = savedOffline("allocations");
        File objects = dir.resolve("objects.csv").toFile();
        File tree = dir.resolve("allocations.xml").toFile();
        CommandLineRun export = CommandLineRun.run(dir.toFile(), FrontendExportApplication.class, snapshot.getPath(), "RecordedObjects", objects.getPath(),
            "Allocation Call Tree", "-entireTree=true", tree.getPath());
        assertTrue(export.getOutput().contains("Export completed successfully."), export.toString());
        String rows = Files.readString(objects.toPath()) + Files.readString(tree.toPath());
        assertTrue(rows.contains("\"nativeagent.ProfiledProgram\","), rows);
        // and nothing that the stand-in's own recording made: JFR's periodic task, the switch-on's listener calls
        assertFalse(rows.contains("COWIterator") || rows.contains("class=\"jdk.jfr.") || rows.contains("class=\"nativeagent.JavaSide\""), rows);
    }

    @Test
    void recordedObjectsTotalEqualsTheAllocationTreesRootWhenAToolAttachesDuringTheRecording() throws Exception {
        File snapshot = dir.resolve("attached.jps").toFile();
        Process program = startByHand("offline,id=1", snapshot.getPath(), "allocations");
        // jcmd runs only after the program has written "recording", so the tool attaches while
        // allocations are being recorded.
        LiveSession.waitFor(() -> lines(dir.resolve("program.txt").toFile()).contains("recording"), 30000, "allocation recording on");
        // the JVM's Signal Dispatcher and Attach Listener threads make the histogram's strings
        Process jcmd = new ProcessBuilder(System.getProperty("java.home") + "/bin/jcmd", String.valueOf(program.pid()), "GC.class_histogram").start();
        assertTrue(new String(jcmd.getInputStream().readAllBytes()).contains("java.lang.String"), "the class histogram");
        assertTrue(program.waitFor(60, TimeUnit.SECONDS), "the program ends by itself");
        File objects = dir.resolve("objects.csv").toFile();
        File tree = dir.resolve("tree.csv").toFile();
        CommandLineRun export = CommandLineRun.run(dir.toFile(), FrontendExportApplication.class, snapshot.getPath(), "RecordedObjects", objects.getPath(),
            "Allocation Call Tree", tree.getPath());
        assertTrue(export.getOutput().contains("Export completed successfully."), export.toString());
        // The tree export keeps its total in the last column and the objects export keeps it in
        // the second to last column. The two must agree even though jcmd attached during the
        // recording.
        assertEquals(total(tree, 1), total(objects, 2), Files.readString(objects.toPath()) + Files.readString(tree.toPath()));
    }

    @Test
    void theAllObjectsOfASnapshotSavedAfterAHeapDumpHoldNoLongsThatTheProgramDidNotMake() throws Exception {
        File objects = dir.resolve("objects.csv").toFile();
        CommandLineRun export = CommandLineRun.run(dir.toFile(), FrontendExportApplication.class, savedOffline("heap").getPath(), "AllObjects", objects.getPath());
        assertTrue(export.getOutput().contains("Export completed successfully."), export.toString());
        // the program makes no Long; the dump's processing boxed one for each object id in it
        long longs = lines(objects).stream().filter(row -> row.startsWith("\"java.lang.Long\",")).mapToLong(row -> Long.parseLong(row.split(",")[1])).sum();
        // Longs must stay under a tenth of all objects. With 1000 objects, 99 Longs pass (990 <
        // 1000) and 100 Longs fail (1000 is not less than 1000).
        assertTrue(longs * 10 < total(objects, 2), longs + " of " + total(objects, 2) + " objects are Longs");
    }

    /** Runs the program offline in the mode until it has saved its snapshot; the snapshot file. */
    private File savedOffline(String mode) throws Exception {
        File snapshot = dir.resolve(mode + ".jps").toFile();
        // The snapshot file is returned only once the program has ended by itself within 60
        // seconds.
        assertTrue(startByHand("offline,id=1", snapshot.getPath(), mode).waitFor(60, TimeUnit.SECONDS), "the program ends by itself");
        return snapshot;
    }

    /** The sum of a column of a CSV export's rows, counted from the last column (1). */
    private static long total(File csv, int fromEnd) {
        long total = 0;
        List<String> rows = lines(csv);
        // The first row is the header and is skipped. The column is counted from the end, so 1 is
        // the last cell and 2 the one before it: for the row "x",4,96 a fromEnd of 2 gives 4.
        // Counting from the end keeps the number columns in place even when a leading quoted name
        // holds a comma.
        for (String row : rows.subList(1, rows.size())) {
            String[] cells = row.split(",");
            total += Long.parseLong(cells[cells.length - fromEnd]);
        }
        return total;
    }

    @Test
    void aSessionsTriggersRunInItsProgramAndTheTimersSnapshotOpens() throws Exception {
        LiveSession.start();
        File log = dir.resolve("triggers.log").toFile();
        File snapshot = dir.resolve("timer.jps").toFile();
        ProfilingSession session = LiveSession.localSession("triggers");
        // a new session's own id and default filters, as the new session action gives them
        session.setDefaults();
        session.getTriggers().setLogTarget(OutputTarget.FILE);
        session.getTriggers().setLogFile(log.getPath());
        Trigger start = TriggerType.JVM_START.createTrigger();
        start.getActions().add(message("started"));
        StartRecordingCommand record = new StartRecordingCommand();
        record.setEnabled(RecordingType.CPU, true);
        start.getActions().add(record);
        TimerTrigger timer = (TimerTrigger) TriggerType.TIMER.createTrigger();
        timer.setOffsetTime(3);
        timer.setType(RepeatMode.LIMITED);
        SaveSnapshotCommand save = new SaveSnapshotCommand();
        save.setFile(snapshot.getPath());
        timer.getActions().add(save);
        timer.getActions().add(message("saved"));
        session.getTriggers().getTriggers().addAll(List.of(start, timer));
        // saved with the other sessions, as the session settings dialog does
        ApplicationContext.getInstance().getSessions().add(session);
        // The session is saved before it is opened, as the settings dialog does.
        ApplicationContext.getInstance().save();

        LiveSession.open(LiveSession.onEdt(() -> FrontendApplication.getInstance().createWindow(false)), session);
        LiveSession.waitFor(() -> log.exists() && lines(log).contains("saved"), 60000, "the trigger log");
        // The exact list proves that each trigger fired once and that the start trigger came
        // first.
        assertEquals(List.of("started", "saved"), lines(log));

        SessionWindow opened = LiveSession.onEdt(() -> FrontendApplication.getInstance().createWindow(false));
        LiveSession.onEdt(() -> opened.openSnapshot(snapshot));
        LiveSession.waitFor(() -> threadNames(opened).contains("busy-worker"), 60000, "the thread in the snapshot's threads view");
        LiveSession.waitFor(() -> callTreeHas(opened, "BusyProgram", "spin"), 60000, "spin in the snapshot's call tree");
    }

    @Test
    void anExclusiveFilterLeavesTheProgramsMethodsOutOfTheHotSpots() throws Exception {
        LiveSession.start();
        // the default excludes give way to one exclusive filter: the program's package
        String program = BusyProgram.class.getPackage().getName() + ".";
        // With alone true, the default filters are cleared, so the program's package is the only
        // exclusive filter.
        SessionWindow window = openFiltered("filtered", program, true);
        LiveSession.onEdt(() -> {
            window.getSessionController().setRecordCpu(true);
            return null;
        });
        // the worker's time goes to the caller of the program's methods: the thread's run method
        LiveSession.waitFor(() -> {
            List<String> hotSpots = treeMethods(window, true);
            return hotSpots != null && hotSpots.contains("java.lang.Thread.run");
        }, 60000, "Thread.run in the hot spots");
        // The hot spots are asked for again. None of their methods may lie in the program's
        // package.
        for (String method : treeMethods(window, true)) {
            assertFalse(method.startsWith(program), method);
        }
    }

    @Test
    void theWindowAndTheTerminalNameTheSessionStartedNextFromTheStartCenter() throws Exception {
        LiveSession.start();
        ProfilingSession next = LiveSession.localSession("next");
        ApplicationContext.getInstance().getSessions().add(next);
        SessionWindow window = LiveSession.onEdt(() -> FrontendApplication.getInstance().createWindow(false));
        LiveSession.open(window, LiveSession.localSession("first"));

        // the first session still connected: the next one started in this window
        SwingSteps.startInThisWindow(window, next);
        // The window must now hold the next session and be connected, not still the first one.
        LiveSession.waitFor(() -> window.getSession() == next && window.getSessionController().isConnected(), 60000, "the next session connected");
        assertEquals("next - ZendeNo 6.0.2", LiveSession.onEdt(() -> window.getFrame().getTitle()));
        assertNotNull(TestHome.waitForWindow(TestHome.titled("next")), "the next session's terminal window");
        LiveSession.waitFor(() -> threadNames(window).contains("busy-worker"), 60000, "the next session's thread in the threads view");
    }

    @Test
    void twoHeapSnapshotsTakenInTurnAreWalkedAndTheSnapshotSavedAfterThemOpensWithTheHeap() throws Exception {
        SessionWindow window = LiveSession.start();
        HeapWalkerView heapWalker = LiveSession.section(com.zendeno.frontend.views.HeapWalkerView.class).getHeapWalker();
        LiveSession.show(heapWalker);
        // "Press [ ] to take a heap snapshot", then the heap snapshot options confirmed
        LiveSession.press(LiveSession.onEdt(() -> LiveSession.noticeAction(heapWalker)), true);
        HeapWalkerSteps.press(SwingSteps.window("Heap Snapshot Options"), "OK");
        walk(heapWalker);
        // Take again: the first one discarded, the second one walked as well
        LiveSession.press(heapWalker.getSnapshotAction(), true);
        // The confirmation question must be asked before the second snapshot is taken.
        assertEquals("Discard the current snapshot?", SwingSteps.answerMessage());
        HeapWalkerSteps.press(SwingSteps.window("Heap Snapshot Options"), "OK");
        String row = walk(heapWalker);
        // The total count of the second snapshot is kept and compared with the one in the reopened
        // file.
        int objects = LiveSession.onEdt(() -> heapWalker.getSnapshotSet().getTotalCount());

        // Session / Save, then the file opened with Session / Open Snapshot of a new window: its heap
        // walker shows the heap of the second snapshot
        File file = dir.resolve("heap.jps").toFile();
        LiveSession.press(LiveSession.onEdt(() -> window.getSaveSnapshotAction()), true);
        SwingSteps.chooseFile("Save snapshot", file);
        assertEquals("Snapshot was saved to file.", SwingSteps.answerMessage());
        SessionWindow opened = LiveSession.onEdt(() -> FrontendApplication.getInstance().createWindow(false));
        LiveSession.openSnapshot(opened);
        SwingSteps.chooseFile("Open snapshot", file);
        HeapWalkerView openedHeap = heapWalker(opened);
        SwingSteps.edt(() -> opened.getSectionPanel().showView(openedHeap));
        HeapWalkerSteps.waitForView(openedHeap, "classes");
        // The class row and the object count must match the second snapshot, not the first one.
        assertEquals(row, HeapWalkerSteps.waitForRow(openedHeap, BusyProgram.class.getName()).text());
        assertEquals(objects, (int) LiveSession.onEdt(() -> openedHeap.getSnapshotSet().getTotalCount()));

        // All Objects / Show Selection In Heap Walker finds the class's objects: their row selected in the heap walker
        AllObjectsView all = LiveSession.view(opened.getSectionPanel().getService(FrontendModel.class), AllObjectsView.class);
        SwingSteps.edt(() -> opened.getSectionPanel().showView(all));
        HeapWalkerSteps.TableRow longs = HeapWalkerSteps.waitForRow(all, "long[");
        // The row's name is read on the event thread before selecting, so it can be compared with
        // the heap walker's selection.
        String name = LiveSession.onEdt(() -> String.valueOf(longs.table.getValueAt(longs.row, 0)));
        longs.select();
        longs.choose("Show Selection In Heap Walker");
        HeapWalkerSteps.waitUntil("the long arrays selected in the heap walker", () -> HeapWalkerSteps.call(() -> {
            // Only a showing table with a selected row counts.
            JTable classes = SwingSteps.search(openedHeap, JTable.class, t -> t.isShowing() && t.getSelectedRow() >= 0);
            return classes != null && name.equals(String.valueOf(classes.getValueAt(classes.getSelectedRow(), 0)));
        }));
    }

    private static HeapWalkerView heapWalker(SessionWindow window) throws Exception {
        return LiveSession.onEdt(() -> ((com.zendeno.frontend.views.HeapWalkerView) window.getSectionPanel()
            .getService(com.zendeno.frontend.views.HeapWalkerView.class)).getHeapWalker());
    }

    /**
     * Walks the heap snapshot shown: the instances of a class of the program as a new object set
     * (Use Selected, the view helper's OK). Returns the class's row in the classes view.
     */
    private static String walk(HeapWalkerView heapWalker) throws Exception {
        HeapWalkerSteps.waitForView(heapWalker, "classes");
        HeapWalkerSteps.TableRow row = HeapWalkerSteps.waitForRow(heapWalker, BusyProgram.class.getName());
        String text = LiveSession.onEdt(row::text);
        row.select();
        HeapWalkerSteps.pressLater(heapWalker, "Use Selected");
        HeapWalkerSteps.press(SwingSteps.window("New Object Set"), "OK");
        // The current set differs from the snapshot set once the new object set has been made.
        HeapWalkerSteps.waitUntil("the class's instances", () -> HeapWalkerSteps.call(() -> heapWalker.getCurrentSet() != heapWalker.getSnapshotSet()));
        return text;
    }

    @Test
    void aWindowThatShowedAnHprofDumpStartsAndConnectsASession() throws Exception {
        LiveSession.start();
        ProfilingSession next = LiveSession.localSession("after-heap");
        ApplicationContext.getInstance().getSessions().add(next);
        SessionWindow window = LiveSession.onEdt(() -> FrontendApplication.getInstance().createWindow(false));
        HeapWalkerView heapWalker = heapWalker(window);
        SwingSteps.edt(() -> window.getSectionPanel().showView(heapWalker));
        // an HPROF dump shown in its heap walker
        LiveSession.openSnapshot(window);
        SwingSteps.chooseFile("Open snapshot", HprofFixture.dump());
        HeapWalkerSteps.press(SwingSteps.window("HPROF options"), "OK");
        HeapWalkerSteps.waitUntil("the dump read", () -> HeapWalkerSteps.call(() -> heapWalker.getSnapshotSet() != null));
        HeapWalkerSteps.waitForView(heapWalker, "classes");

        // then a session started in this window from the start center connects, ready for a heap snapshot
        SwingSteps.startInThisWindow(window, next);
        LiveSession.waitFor(() -> window.getSession() == next && window.getSessionController().isConnected()
            && heapWalker.getSnapshotAction().isEnabled(), 60000, "the session connected with Take Heap Snapshot enabled");
    }

    @Test
    void applyingANewFilterToTheRunningSessionDropsTheCpuDataRecordedBefore() throws Exception {
        LiveSession.start();
        // an exclusive filter for the lock holder's Runnable, which the user corrects below
        String holder = BusyProgram.class.getName() + "$2";
        SessionWindow window = openFiltered("applied", holder, false);
        click(window, "Record CPU Data");
        // the worker thread's Runnable (BusyProgram$1) calls spin
        LiveSession.waitFor(() -> callTreeHas(window, "BusyProgram$1", "run"), 60000, "the worker's run in the call tree");
        // the memory page shows a pool of the heap; the new connection sends the telemetry again
        TelemetryView telemetry = (TelemetryView) window.getSectionPanel().getService(TelemetryView.class);
        SwingSteps.edt(() -> window.getSectionPanel().showView(TelemetryViewsTest.page(telemetry, TelemetryType.HEAP_STATISTICS)));
        GraphModelBase<SessionWindow, ?> memory = TelemetryViewsTest.pick(telemetry, TelemetryType.HEAP_STATISTICS, "Memory pool:");
        MemoryPoolsTelemetry heap = (MemoryPoolsTelemetry) memory.getActiveTelemetry();
        // The end of the heap telemetry is taken before the settings change. The wait below needs
        // samples past it.
        int applied = LiveSession.onEdt(heap::getEnd);
        // a View Filter leaving out the program's Runnables, which the new settings keep
        AllObjectsView all = LiveSession.view(window.getSectionPanel().getService(FrontendModel.class), AllObjectsView.class);
        SwingSteps.edt(() -> window.getSectionPanel().showView(all));
        LiveSession.viewFilter(all, "-" + BusyProgram.class.getName() + "$");

        // Session Settings: the exclusive filter edited to the worker's Runnable, applied now (Yes)
        JMenuItem settings = HeapWalkerSteps.menuItem(window.getJMenuBar(), "Session", "Session Settings");
        // This is clicked later so that the modal settings dialog does not block the test thread
        // that drives it.
        SwingUtilities.invokeLater(settings::doClick);
        Window dialog = SwingSteps.window("Session Settings");
        SwingSteps.press(dialog, "Filter");
        // The holder's pattern is replaced with the worker's Runnable, BusyProgram$1.
        SwingSteps.editCell(SwingSteps.find(dialog, JTable.class), holder, BusyProgram.class.getName() + "$1");
        SwingSteps.pressLater(dialog, "OK");
        SwingSteps.waitUntilClosed(dialog);
        SwingSteps.answerMessage();
        SequenceConfig record = ((CpuView) window.getSectionPanel().getService(CpuView.class)).getActions();
        // Applying the new settings reconnects the session and leaves CPU recording off, so it is
        // switched on again below.
        LiveSession.waitFor(() -> window.getSessionController().isConnected() && !record.isRecording(), 30000, "the settings applied");
        // the heap and each of its pools hold each sample once, in the order of time
        LiveSession.waitFor(() -> heap.getEnd() > applied + 300, 30000, "memory samples after the new settings");
        assertTrue(LiveSession.onEdt(() -> TelemetryViewsTest.runsForward(heap) && heap.getHeapPools().values().stream().allMatch(TelemetryViewsTest::runsForward)),
            "the memory samples run forward in time");

        click(window, "Record CPU Data");
        LiveSession.waitFor(() -> callTreeHas(window, "BusyProgram", "spin"), 60000, "spin recorded anew");
        // The worker's Runnable is now excluded, so its run must not come back. Data recorded
        // before the new filter was dropped.
        assertFalse(callTreeHas(window, "BusyProgram$1", "run"), "the worker's run, recorded before the new filter");
        // The View Filter set before the change must still hide the program's Runnables.
        assertFalse(treeMethods(window, false).stream().anyMatch(method -> method.contains("BusyProgram$")), "the Runnables the View Filter leaves out");
    }

    /**
     * Saves a session of BusyProgram with an exclusive filter for the pattern (alone, or after the
     * default excludes) and opens it in a window of its own.
     */
    private static SessionWindow openFiltered(String name, String pattern, boolean alone) throws Exception {
        ProfilingSession session = LiveSession.localSession(name);
        session.setDefaults();
        Filter filter = new Filter();
        filter.setPattern(pattern);
        filter.setMode(FilterMode.EXCLUSIVE);
        // The default filters are removed only for a filter that stands alone.
        if (alone) {
            session.getFilters().getFilters().clear();
        }
        session.getFilters().getFilters().add(filter);
        // The session is stored and saved with the others before the window opens it.
        ApplicationContext.getInstance().getSessions().add(session);
        ApplicationContext.getInstance().save();
        SessionWindow window = LiveSession.onEdt(() -> FrontendApplication.getInstance().createWindow(false));
        LiveSession.open(window, session);
        return window;
    }

    private static PrintMessageCommand message(String text) {
        PrintMessageCommand print = new PrintMessageCommand();
        print.setMessage(text);
        return print;
    }

    private static List<String> lines(File file) {
        try {
            return Files.readAllLines(file.toPath());
        } catch (java.io.IOException e) {
            // A missing or unreadable file reads as no lines, so a poll on it just keeps waiting.
            return List.of();
        }
    }

    /**
     * This is written by startByHand() and read only after it has been called.
     */
    private int port;

    /**
     * Starts the profiled program with the VM arguments that "arguments local <java home>" prints,
     * ${PARAM} replaced by the port, as a user does by hand.
     */
    private Process startByHand() throws Exception {
        // The port is kept in the field, so the test can open a remote session to the program it
        // just started.
        port = AgentFiles.freePort();
        return startByHand("port=" + port);
    }

    /**
     * Starts the profiled program with the VM arguments that "arguments local <java home>" prints,
     * ${PARAM} replaced by the library's options, in a home of its own.
     */
    private Process startByHand(String options, String... programArgs) throws Exception {
        // The printed line must have the form "VMARGS: -javaagent:..." with ${PARAM} where the
        // library's options go. It is split on single spaces.
        String printed = AgentFiles.runJava("com.zendeno.frontend.ProfilingArgumentsApplication", "local", System.getProperty("java.home"), "false", "false");
        assertTrue(printed.startsWith("VMARGS: -javaagent:"), printed);
        List<String> vmArgs = new ArrayList<String>();
        // user.home points to the temporary directory, so the program gets a home of its own.
        vmArgs.add("-Duser.home=" + dir);
        for (String arg : printed.substring("VMARGS: ".length()).trim().split(" ")) {
            vmArgs.add(arg.replace("${PARAM}", options));
        }
        // The program's output goes to program.txt in the temporary directory. The allocation test
        // reads that file to know when recording is on.
        return AgentFiles.startProgram(vmArgs, dir.resolve("program.txt").toFile(), programArgs);
    }

    private static SessionWindow openRemoteSession(int port) throws Exception {
        ProfilingSession session = new ProfilingSession();
        session.setName("remote " + port);
        session.setSessionType(SessionType.REMOTE);
        session.setHost("127.0.0.1");
        session.setPort(port);
        session.setTimeout(3);
        SessionWindow window = LiveSession.onEdt(() -> FrontendApplication.getInstance().createWindow(false));
        // This returns before the session opens. Callers then wait for the connection or for the
        // error message.
        SwingUtilities.invokeLater(() -> window.openSessionQuietly(session));
        return window;
    }

    /** The threads that the threads view shows, asked for as the view asks when it is shown. */
    private static List<String> threadNames(SessionWindow window) {
        // This asks for fresh descriptions, but the names below are those received so far. Callers
        // poll until the wanted thread shows up.
        window.getSessionController().requestThreadDescriptions();
        List<String> names = new ArrayList<String>();
        ThreadsView threads = (ThreadsView) window.getSectionPanel().getService(ThreadsView.class);
        if (threads != null && threads.getThreadInfos() != null) {
            for (ThreadInfo thread : threads.getThreadInfos()) {
                names.add(thread.getThreadName());
            }
        }
        return names;
    }

    /** Asks the session for its call tree as the CPU views do and looks for the method in it. */
    private static boolean callTreeHas(SessionWindow window, String className, String method) {
        for (String found : treeMethods(window, false)) {
            // The match is on the end of the name, so the package part of the class name does not
            // need to be given.
            if (found.endsWith(className + "." + method)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the session for its call tree or its hot spots as the CPU views do; the methods in it
     * (class.method), or null without a reply.
     */
    private static List<String> treeMethods(SessionWindow window, boolean hotSpots) {
        CallTreeNode tree = tree(window, hotSpots);
        if (tree == null) {
            return null;
        }
        List<String> methods = new ArrayList<String>();
        collect(window, tree, methods);
        return methods;
    }

    /** The call tree or the hot spots, asked for as the CPU views ask; null without a reply. */
    private static CallTreeNode tree(SessionWindow window, boolean hotSpots) {
        // The listener may be called on a thread other than the polling one, so the reply is
        // handed over through an AtomicReference.
        final AtomicReference<CallTreeNode> reply = new AtomicReference<CallTreeNode>();
        FrontendSessionController controller = window.getSessionController();
        DataAvailableListener listener = new DataAvailableListener() {
            public void dataAvailable(DataAvailableEvent event) {
                // The cast matches the reply type registered below for the same flag.
                reply.set(hotSpots ? ((CpuHotspotsMessage) event.getData()).getHotspotTree() : ((CpuTreeResponse) event.getData()).getRoot());
            }
        };
        Class<? extends BaseReply> type = hotSpots ? CpuHotspotsMessage.class : CpuTreeResponse.class;
        // The listener is registered before the request is sent, so a fast reply is not missed.
        controller.addListener(type, listener);
        try {
            if (hotSpots) {
                controller.requestHotspotTreeUpdate(new CpuHotspotsRequest(true, GroupingMode.METHOD, null, null, ThreadStatus2.ALL, HotSpotType.FILTERED_CLASSES_SEPARATELY, true));
            } else {
                controller.requestInvocationTreeUpdate(new CpuTreeRequest(true, GroupingMode.METHOD, null, null, null, ThreadStatus2.ALL, false));
            }
            // The loop polls every 100 ms for up to 5 seconds. If no reply arrives in that time,
            // the result is null and callers treat it as "not yet".
            long end = System.currentTimeMillis() + 5000;
            while (reply.get() == null && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            // An interrupt gives the same result as no reply.
            return null;
        } finally {
            // The listener is always removed, even on interrupt, so later requests do not pile up
            // listeners that write into a reference nobody reads.
            controller.removeListener(type, listener);
        }
        return reply.get();
    }

    /** Presses the item of the Profiling menu (enabled) as a user does. */
    private static void click(SessionWindow window, String item) throws Exception {
        JMenuItem menuItem = HeapWalkerSteps.menuItem(window.getJMenuBar(), "Profiling", item);
        assertTrue(LiveSession.onEdt(menuItem::isEnabled), item);
        // The click runs later on the event thread, so a dialog the item opens does not block the
        // caller. The enabled check comes first because clicking a disabled item has no effect.
        SwingUtilities.invokeLater(menuItem::doClick);
    }

    private static void collect(SessionWindow window, CallTreeNode node, List<String> methods) {
        for (Iterator<CallTreeNode> it = node.childIterator(); it.hasNext(); ) {
            CallTreeNode child = it.next();
            // Ids without a known method add no name, but their children are still walked.
            MethodInfo2 info = window.getMainPanel().findMethod(child.getValues().getId());
            if (info != null) {
                methods.add(info.getOwningClass().getClassName() + "." + info.getMethodName());
            }
            collect(window, child, methods);
        }
    }

    /** Waits for the front end's message with the text and closes it. */
    private static void closeMessage(String text) throws Exception {
        Window message = null;
        long end = System.currentTimeMillis() + 60000;
        // waitForWindow may come back empty before the 60 second deadline, so the search is
        // repeated until then.
        while (message == null && System.currentTimeMillis() < end) {
            message = TestHome.waitForWindow(w -> texts(w).contains(text));
        }
        assertNotNull(message, "message \"" + text + "\"");
        final Window shown = message;
        // The message is disposed on the event thread and the call waits for it, so the window is
        // gone before the next step.
        SwingUtilities.invokeAndWait(shown::dispose);
    }

    private static String texts(Container container) {
        StringBuilder b = new StringBuilder();
        for (Component child : container.getComponents()) {
            if (child instanceof JLabel) {
                b.append(((JLabel) child).getText()).append('\n');
            } else if (child instanceof JTextComponent) {
                b.append(((JTextComponent) child).getText()).append('\n');
            } else if (child instanceof JOptionPane) {
                // The option pane's message object is appended through its string form.
                b.append(((JOptionPane) child).getMessage()).append('\n');
            }
            // The search recurses into every container, labels included, so texts nested at any
            // depth within the window are found.
            if (child instanceof Container) {
                b.append(texts((Container) child));
            }
        }
        return b.toString();
    }
}
