package com.zendeno.frontend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendeno.frontend.heapwalker.HeapWalkerSteps;
import com.zendeno.frontend.sessiondialogs.SwingSteps;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/**
 * The GUI starts behind the license check, each time in a new JVM with the home directory of a new
 * user: without a key only the setup wizard (first start) or the key dialog (later starts) opens;
 * once a key is accepted, the main window opens with its menus and the start center. No key is
 * made: the last case goes on as the key dialog does after accepting one, as does the start after
 * small icons were chosen in General Settings, whose tool bar is small.
 */
class FrontendStartTest {
    /**
     * Each start runs the probe class in a new JVM, so no window or setting of this test JVM is
     * seen.
     */
    private static final String PROBE = StartProbe.class.getName();

    /**
     * A new home per call, so each test starts as a user who has never run the program.
     */
    private static File newUser() throws Exception {
        return Files.createTempDirectory("zendeno-user").toFile();
    }

    /**
     * Keeps the output lines with the prefix, cut off and trimmed, in output order: "window:
     * ZendeNo Setup" gives "ZendeNo Setup".
     */
    private static List<String> lines(TestHome.Result result, String prefix) {
        List<String> lines = new ArrayList<String>();
        for (String line : result.out.split("\n")) {
            if (line.startsWith(prefix)) {
                lines.add(line.substring(prefix.length()).trim());
            }
        }
        return lines;
    }

    @Test
    void aFirstStartWithoutKeyShowsTheSetupWizardOnly() throws Exception {
        TestHome.Result result = TestHome.runGui(newUser(), PROBE, "start", "ZendeNo Setup");
        assertEquals(0, result.exitCode, result.err);
        assertEquals(List.of("ZendeNo Setup"), lines(result, "window:"), result.out + result.err);
    }

    @Test
    void aCancelledSetupRunsAgainAtTheNextStart() throws Exception {
        File user = newUser();
        TestHome.Result cancelled = TestHome.runGui(user, PROBE, "cancel-setup", "ZendeNo Setup");
        assertEquals(0, cancelled.exitCode, cancelled.out + cancelled.err);
        // Cancel still writes the settings file, so the next start has one; the wizard shows again
        // all the same.
        assertTrue(new File(user, ".zendeno/config.xml").isFile());

        TestHome.Result result = TestHome.runGui(user, PROBE, "start", "ZendeNo Setup");
        assertEquals(0, result.exitCode, result.err);
        assertEquals(List.of("ZendeNo Setup"), lines(result, "window:"), result.out + result.err);
    }

    @Test
    void aLaterStartWithoutKeyShowsTheKeyDialogOnly() throws Exception {
        File user = newUser();
        TestHome.Result setup = TestHome.runGui(user, PROBE, "setup-done");
        assertEquals(0, setup.exitCode, setup.err);
        assertTrue(new File(user, ".zendeno/config.xml").isFile());

        TestHome.Result result = TestHome.runGui(user, PROBE, "start", "Enter license key");
        assertEquals(0, result.exitCode, result.err);
        assertEquals(List.of("Enter license key"), lines(result, "window:"), result.out + result.err);
    }

    @Test
    void anAcceptedKeyOpensTheMainWindowWithItsMenusAndTheStartCenter() throws Exception {
        File user = newUser();
        // setup-done first, so this is a later start and not a first one.
        assertEquals(0, TestHome.runGui(user, PROBE, "setup-done").exitCode);
        TestHome.Result result = TestHome.runGui(user, PROBE, "key-accepted", "ZendeNo 6.0.2", "ZendeNo Start Center");
        assertEquals(0, result.exitCode, result.err);
        List<String> windows = lines(result, "window:");
        assertTrue(windows.contains("ZendeNo 6.0.2"), result.out + result.err);
        assertTrue(windows.contains("ZendeNo Start Center"), result.out + result.err);
        assertEquals(List.of("Session", "View", "Profiling", "Go To", "Window", "Help"), lines(result, "menu: ZendeNo 6.0.2:"));
        // The key dialog must be gone once the main window opens.
        assertFalse(windows.contains("Enter license key"));
    }

    @Test
    void smallIconsChosenInGeneralSettingsAreSmallAfterARestart() throws Exception {
        // The choice is made in this test JVM's own front end; the restart below uses
        // TestHome.init(), whose .zendeno directory init() gave this JVM as its settings
        // directory.
        SessionWindow main = SwingSteps.closeStartCenterAtStart();
        // The item is looked up on the event thread, and its click is handed to later, so this
        // thread goes on to wait for the dialog.
        SwingSteps.later(SwingSteps.edt(() -> HeapWalkerSteps.menuItem(main.getJMenuBar(), "Session", "General Settings"))::doClick);
        Window dialog = SwingSteps.window("General Settings");
        JTabbedPane pages = SwingSteps.find(dialog, JTabbedPane.class, p -> p.indexOfTab("Miscellaneous") >= 0);
        // The Small icons option lies on the Miscellaneous page, which is selected first.
        SwingSteps.edt(() -> pages.setSelectedIndex(pages.indexOfTab("Miscellaneous")));
        SwingSteps.press(dialog, "Small icons");
        SwingSteps.pressLater(dialog, "OK");
        SwingSteps.waitUntilClosed(dialog);

        TestHome.Result result = TestHome.runGui(TestHome.init(), PROBE, "key-accepted", "ZendeNo 6.0.2");
        assertEquals(0, result.exitCode, result.err);
        // The probe prints the preferred size of the first tool bar button; 26x26 is what small
        // icons give here.
        assertEquals(List.of("26x26"), lines(result, "toolbar button: ZendeNo 6.0.2:"), result.out + result.err);
    }
}
