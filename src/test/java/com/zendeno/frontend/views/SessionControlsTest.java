package com.zendeno.frontend.views;

import com.zendeno.core.charts.TelemetryType;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.TestHome;
import com.zendeno.frontend.calltree2.CpuViewsTest;
import com.zendeno.frontend.calltree2.HotSpotView;
import com.zendeno.frontend.chart.GraphModelBase;
import com.zendeno.frontend.heapwalker.HeapWalkerSteps;
import com.zendeno.frontend.methodstats.MethodStatisticsView;
import com.zendeno.frontend.sessiondialogs.SwingSteps;
import com.zendeno.frontend.sessiondialogs.settings.BrowserCommandPanel;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Profiling > Freeze Session and Stop Session of a live session: freezing stops the views' updates
 * and the same item unfreezes them, the memory chart keeping its samples from before the freeze
 * and the method statistics their recording and their buttons in the window's tool bar;
 * stopping ends the program, after which the session can be started again and neither freezing
 * nor recording is offered; the CPU hot spots asked for just before the stop come without a
 * failure.
 */
class SessionControlsTest {

    @Test
    void freezeUnfreezeAndStopTheSession() throws Exception {
        SessionWindow window = LiveSession.start();
        FrontendSessionController controller = window.getSessionController();
        MethodStatisticsView statistics = LiveSession.view(LiveSession.section(CpuView.class), MethodStatisticsView.class);
        LiveSession.show(statistics);
        // The notice appears only once the view is showing and the session is ready for it.
        LiveSession.waitFor(() -> LiveSession.noticeAction(statistics) != null, 20000, "the record notice of method statistics");
        // Starts the method statistics recording through the notice's own action.
        LiveSession.press(LiveSession.onEdt(() -> LiveSession.noticeAction(statistics)), false);
        TelemetryView telemetry = LiveSession.section(TelemetryView.class);
        GraphModelBase<SessionWindow, ?> memory = LiveSession.onEdt(() -> TelemetryViewsTest.page(telemetry, TelemetryType.HEAP_STATISTICS));
        LiveSession.show(memory);
        LiveSession.waitFor(() -> TelemetryViewsTest.hasSamplesOverTime(memory.getActiveTelemetry()), 60000, "memory samples");
        // The time of the first memory sample. Comparing it after the unfreeze shows that no
        // earlier sample was dropped.
        int first = LiveSession.onEdt(() -> memory.getActiveTelemetry().seriesIterator().next().getBuffer().getTimes()[0]);
        int frozen = LiveSession.onEdt(() -> memory.getActiveTelemetry().getEnd());
        LiveSession.show(statistics);
        // This action object is read while recording is on; it stays the same object and later
        // offers the stop.
        Action statisticsRecord = LiveSession.onEdt(() -> LiveSession.noticeAction(statistics));

        LiveSession.press(window.getFreezeAction(), false);
        LiveSession.waitFor(controller::isFrozen, 10000, "the session frozen");
        // The same action renames itself while the session is frozen.
        assertEquals("Unfreeze Session", name(window.getFreezeAction()));
        // Kept frozen for three seconds, so that the unfreeze has a stretch of time to cover.
        Thread.sleep(3000);
        LiveSession.press(window.getFreezeAction(), false);
        LiveSession.waitFor(() -> !controller.isFrozen(), 10000, "the session unfrozen");
        assertEquals("Freeze Session", name(window.getFreezeAction()));
        // the window's tool bar holds the buttons of the view showing, not the call graph's or the heap walker's
        assertTrue(LiveSession.onEdt(() -> LiveSession.components(window.getToolBar(), AbstractButton.class).stream().anyMatch(b -> Arrays.asList(b.getActionListeners()).contains(statisticsRecord))),
                "the record button of method statistics in the tool bar");
        assertTrue(LiveSession.onEdt(() -> window.getToolbarViewAction().isEnabled()), "View Settings of method statistics");
        // the memory chart keeps the samples from before the freeze and goes on after them
        LiveSession.waitFor(() -> memory.getActiveTelemetry().getEnd() > frozen + 300, 30000, "memory samples after the unfreeze");
        assertEquals(first, (int) LiveSession.onEdt(() -> memory.getActiveTelemetry().seriesIterator().next().getBuffer().getTimes()[0]));
        assertTrue(LiveSession.onEdt(() -> TelemetryViewsTest.runsForward(memory.getActiveTelemetry())), "the memory samples run forward in time");
        // the method statistics recording goes on: its notice offers the stop, which brings the table
        assertEquals("Stop recording Method Statistics", name(statisticsRecord));
        LiveSession.press(statisticsRecord, false);
        LiveSession.waitFor(statistics::isSplitPaneEnabled, 60000, "the method statistics table");

        // The hot spots are asked for again (Get Current Data) just before the stop: their reply
        // comes after it, since the connection closes after the requests sent before.
        CpuView cpu = CpuViewsTest.recordCpu();
        // The hot spots have data before the stop, so the reload below has something to ask for.
        CpuViewsTest.awaitNode(cpu, LiveSession.view(cpu, HotSpotView.class));
        List<Throwable> failures = new CopyOnWriteArrayList<Throwable>();
        // Failures on any thread without a handler of its own, including the event thread, are
        // collected instead of only printed.
        Thread.setDefaultUncaughtExceptionHandler((thread, failure) -> failures.add(failure));
        JMenuItem reload = HeapWalkerSteps.menuItem(window.getJMenuBar(), "Profiling", "Get Current Data");
        JMenuItem stop = HeapWalkerSteps.menuItem(window.getJMenuBar(), "Profiling", "Stop Session");
        // Both clicks happen in one event, so nothing runs between the reload and the stop.
        LiveSession.onEdt(() -> {
            assertTrue(reload.isEnabled() && stop.isEnabled());
            reload.doClick();
            stop.doClick();
            return null;
        });
        LiveSession.waitFor(() -> !controller.isConnected(), 30000, "the session stopped");
        // Two more seconds, so that a late reply to the reload has time to fail if it does.
        Thread.sleep(2000);
        // Reset, so the following tests run with the default handling again.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Compared with an empty list, so a failure message lists what was collected.
        assertEquals(Collections.emptyList(), failures);
        assertEquals("Start Program", name(window.getAttachDetachAction()));
        assertFalse(LiveSession.onEdt(() -> window.getFreezeAction().isEnabled()), "Freeze after the stop");
        assertFalse(LiveSession.onEdt(() -> cpu.getActions().isEnabled()), "Record CPU Data after the stop");
    }

    /** A browser command set in General Settings runs for Help > ZendeNo on the Web with the address in place of its $URL. */
    @Test
    void theBrowserCommandGetsTheAddressForItsUrl() throws Exception {
        SessionWindow window = LiveSession.start();
        File opened = new File(TestHome.init(), "opened.txt");
        File browser = new File(TestHome.init(), "browser.sh");
        // The script writes its arguments into opened.txt, which shows what the command was given.
        // It needs /bin/sh.
        Files.writeString(browser.toPath(), "#!/bin/sh\necho \"$@\" > " + opened + "\n");
        // setExecutable returns false when the permission cannot be changed.
        assertTrue(browser.setExecutable(true));
        // Queued, because the menu item opens the modal settings dialog.
        SwingSteps.later(SwingSteps.edt(() -> HeapWalkerSteps.menuItem(window.getJMenuBar(), "Session", "General Settings"))::doClick);
        Window dialog = SwingSteps.window("General Settings");
        JTabbedPane pages = SwingSteps.find(dialog, JTabbedPane.class, p -> p.indexOfTab("Miscellaneous") >= 0);
        SwingSteps.edt(() -> pages.setSelectedIndex(pages.indexOfTab("Miscellaneous")));
        JTextField command = SwingSteps.find(SwingSteps.find(dialog, BrowserCommandPanel.class), JTextField.class);
        // $URL stands for the address, so the script gets it as its only argument.
        SwingSteps.edt(() -> command.setText(browser + " $URL"));
        SwingSteps.pressLater(dialog, "OK");
        SwingSteps.waitUntilClosed(dialog);
        LiveSession.press(window.getWebAction(), false);
        LiveSession.waitFor(() -> opened.length() > 0, 10000, "the browser command run");
        // echo ends its output with a newline, so the file holds exactly the address and "\n".
        assertEquals(FrontendApplication.frontendUrl + "\n", Files.readString(opened.toPath()));
    }

    private static String name(Action action) throws Exception {
        return LiveSession.onEdt(() -> (String) action.getValue(Action.NAME));
    }
}
