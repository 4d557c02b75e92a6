package com.zendeno.frontend.sessiondialogs;

import static com.zendeno.frontend.sessiondialogs.SwingSteps.answerMessage;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.chooseFile;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.edt;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.find;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.later;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.pressLater;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.waitUntilClosed;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.TestHome;
import com.zendeno.frontend.config.JavaVmConfig;
import com.zendeno.frontend.heapwalker.HeapWalkerSteps;
import com.zendeno.frontend.jvm.JvmListPanel;
import com.zendeno.frontend.sessionpanels.SessionListPanel;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.views.LiveSession;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * A new user closes the start center, adds this machine's JVM in General Settings (first choosing
 * a directory that holds none), and starts a local session on it from the start center.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class GeneralSettingsTest {

    /**
     * In method name order this test runs first ("aJa" before "aJr"): it needs the start center of
     * a fresh start and a JVM list that ends with exactly one entry.
     */
    @Test
    void aJavaVmAddedInGeneralSettingsRunsALocalSession() throws Exception {
        SessionWindow main = SwingSteps.closeStartCenterAtStart();
        JMenuItem settings = edt(() -> HeapWalkerSteps.menuItem(main.getJMenuBar(), "Session", "General Settings"));
        // Clicked with later, as the dialog is modal and would block the caller.
        later(settings::doClick);
        Window dialog = window("General Settings");
        JTabbedPane pages = find(dialog, JTabbedPane.class, p -> p.indexOfTab("Java VMs") >= 0);
        edt(() -> pages.setSelectedIndex(pages.indexOfTab("Java VMs")));
        JvmListPanel vms = find(dialog, JvmListPanel.class);
        File javaHome = new File(System.getProperty("java.home"));
        // The test home holds no JVM and is chosen first; != works because the array holds the
        // javaHome object itself.
        for (File home : new File[] {TestHome.init(), javaHome}) {
            later(() -> vms.getAddButton().doClick());
            chooseFile("Choose JDK home directory", home);
            if (home != javaHome) {
                // Only the directory without a JVM gets the error message.
                assertTrue(answerMessage().contains("does not contain a JVM"));
            }
        }
        // the JVM is checked by running it before it is listed
        LiveSession.waitFor(() -> vms.getJvms().size() == 1, 30000, "the JVM in the list");
        pressLater(dialog, "OK");
        waitUntilClosed(dialog);

        // The settings file is read anew, which shows that OK saved the JVM.
        List<JavaVmConfig> jvms = ApplicationContext.load(TestHome.configFile()).getSettings().getJvmConfigurations();
        assertEquals(1, jvms.size());
        assertEquals(javaHome.getPath(), jvms.get(0).getJavaHome());

        ProfilingSession session = LiveSession.busySession(ApplicationContext.getInstance().getSettings().getJvmConfigurations().get(0));
        session.setDefaults();
        ApplicationContext.getInstance().getSessions().add(session);
        Window startCenter = SwingSteps.startCenterFromMenu(main);
        SessionListPanel sessions = find(startCenter, SessionListPanel.class);
        edt(() -> sessions.setSelectedItem(session));
        pressLater(startCenter, "Start");
        // The same session object, and connected, not just the window switched.
        LiveSession.waitFor(() -> main.getSession() == session && main.getSessionController().isConnected(), 60000,
            "the session's program connected");
    }

    @Test
    void aJreOfRelease10OrLaterCanBeAdded() throws Exception {
        // Run after the first test the main window is already there; run alone it isn't, and the
        // start center is closed first.
        SwingSteps.startProgram();
        SessionWindow main = FrontendApplication.getInstance().getMainWindow();
        if (main == null) {
            main = SwingSteps.closeStartCenterAtStart();
        }
        // a JRE (no javac) of this machine's JVM, whose version is 10 or later
        File jre = new File(TestHome.init(), "jre-17");
        // Only bin/java, linked to this JVM's java, with no javac, so the directory counts as a
        // JRE.
        new File(jre, "bin").mkdirs();
        Files.createSymbolicLink(new File(jre, "bin/java").toPath(),
            new File(System.getProperty("java.home"), "bin/java").toPath());
        SessionWindow window = main;
        JMenuItem settings = edt(() -> HeapWalkerSteps.menuItem(window.getJMenuBar(), "Session", "General Settings"));
        later(settings::doClick);
        Window dialog = window("General Settings");
        JTabbedPane pages = find(dialog, JTabbedPane.class, p -> p.indexOfTab("Java VMs") >= 0);
        edt(() -> pages.setSelectedIndex(pages.indexOfTab("Java VMs")));
        JvmListPanel vms = find(dialog, JvmListPanel.class);
        // Counted before adding; the new JVM is expected at the end, at index listed.
        int listed = edt(() -> vms.getJvms().size());
        later(() -> vms.getAddButton().doClick());
        chooseFile("Choose JDK home directory", jre);
        LiveSession.waitFor(() -> vms.getJvms().size() == listed + 1, 30000, "the JRE in the list");
        assertTrue(vms.getJvms().get(listed).isJre());
        pressLater(dialog, "OK");
        waitUntilClosed(dialog);
    }
}
