package com.zendeno.integrations.launcher;

import com.zendeno.frontend.FrontendExportApplication;
import com.zendeno.frontend.StartProbe;
import com.zendeno.frontend.TestHome;
import com.zendeno.frontend.export.CommandLineRun;
import com.zendeno.integrations.protocol.Connector;
import com.zendeno.integrations.protocol.ProfilingRequest;
import com.zendeno.integrations.protocol.RemoteProfilingRequest;
import nativeagent.AgentFiles;
import nativeagent.ProfiledProgram;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

/**
 * An IDE integration launches a program for profiling: the user picks the launch configuration,
 * the connector starts the installation's front end on a local port and sends the launch request
 * over it, and the front end opens a session for it.
 */
class LaunchRequestTest {

    /**
     * JUnit gives each test its own temporary directory, so the user home, launcher script and
     * report files never meet between tests.
     */
    @TempDir
    Path dir;

    /**
     * Depth-first search, in component order, for the first JButton whose text equals the given
     * text exactly; returns null if there is none. A JButton is itself a Container, so its own
     * children are searched as well.
     */
    private static JButton button(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof JButton && text.equals(((JButton) component).getText())) {
                return (JButton) component;
            }
            if (component instanceof Container) {
                JButton button = button((Container) component, text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    /**
     * The installation's launcher of the front end, for a user of the IDE who has set up the
     * profiler before; the front end reports to frontend.txt once a window has the title.
     */
    private File launcher(String title) throws Exception {
        // The user home must pass the StartProbe "setup-done" run with exit code 0 before the
        // launcher script points the front end at it.
        File user = Files.createDirectories(dir.resolve("user")).toFile();
        assertEquals(0, TestHome.runGui(user, StartProbe.class.getName(), "setup-done").exitCode);
        File executable = new File(Files.createDirectories(dir.resolve("zendeno/bin")).toFile(), "zendeno");
        // exec replaces the shell, so the Process that the connector starts is the JVM itself.
        // Each path is single-quoted so spaces survive, and "$@" passes the connector's arguments
        // through unchanged.
        Files.writeString(executable.toPath(), "exec '" + new File(System.getProperty("java.home"), "bin/java")
                + "' -cp '" + TestHome.classPath() + "' '-Duser.home=" + user + "' '-Dzendeno.configDir=" + new File(user, ".zendeno")
                + "' '-Dprobe.out=" + dir.resolve("frontend.txt") + "' '-Dprobe.expect=" + title + "' " + FrontendProbe.class.getName() + " \"$@\"\n");
        return executable;
    }

    @Test
    void theLaunchRequestReachesTheFrontEnd() throws Exception {
        // The expected title is the request's name, so the probe reports once the session window
        // for this request opens.
        File executable = launcher("Shop service");
        File report = dir.resolve("frontend.txt").toFile();
        // The install directory is the directory that holds the executable (zendeno/bin here).
        assertEquals(executable.getParent(), ZendeNoLauncher.getInstallDirectory(executable.getPath()));

        String javaHome = System.getProperty("java.home");
        assertTrue(ZendeNoLauncher.isValidJavaHome(javaHome));
        // The class directory or jar holding ProfiledProgram is the only class path entry of the
        // request.
        File classes = new File(ProfiledProgram.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        ProfilingRequest shop = new ProfilingRequest(false, "Shop service", null, new File[] {classes}, null,
                ProfiledProgram.class.getName(), "", "", dir.toFile(), new File(javaHome), null);
        ProfilingRequest other = new ProfilingRequest(false, "Other", null, null, null, "Other", "", "", null, new File(javaHome), null);

        // the user picks the launch configuration
        JFrame ide = new JFrame("IDE");
        // A one-element array lets the lambdas below store the dialog they create.
        LaunchConfigDialog[] dialog = new LaunchConfigDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = LaunchConfigDialog.create(ide, List.of(other, shop)));
        // Showing is posted with invokeLater so this thread is not held while the dialog shows.
        // The loop below then polls for up to 100 × 100 ms = 10 s.
        SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
        for (int i = 0; i < 100 && !dialog[0].isShowing(); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> {
            // Index 1 is the shop request, because the list was given as other, shop.
            dialog[0].configList.setSelectedIndex(1);
            button(dialog[0].getContentPane(), "OK").doClick();
        });
        // OK must close the dialog and must not count as a cancel.
        assertFalse(dialog[0].isShowing());
        assertFalse(dialog[0].isCancelled());
        assertSame(shop, dialog[0].getSelectedConfig());
        ide.dispose();

        List<String> errors = new ArrayList<>();
        // Only the messages are kept; the exceptions passed along with them are dropped.
        Connector connector = new Connector((message, exception) -> errors.add(message));
        connector.setZendenoExecutable(executable.getPath());
        connector.sendProfilingRequest((ProfilingRequest) dialog[0].getSelectedConfig());
        try {
            Process frontend = connector.getProcess();
            assertNotNull(frontend, errors.toString());
            // The result of waitFor is not checked; a timeout shows up in the report check below.
            frontend.waitFor(150, java.util.concurrent.TimeUnit.SECONDS);
            // A missing report becomes "", so the assertion message still shows what is known.
            String reported = report.exists() ? Files.readString(report.toPath()) : "";
            assertTrue(reported.startsWith("reached: ") && reported.contains("Shop service"), reported + errors);
            assertEquals(List.of(), errors);
        } finally {
            // Descendants go first, because forcibly destroying a Process does not end the
            // processes it started.
            Process process = connector.getProcess();
            if (process != null) {
                process.descendants().forEach(ProcessHandle::destroyForcibly);
                process.destroyForcibly();
            }
        }
    }

    @Test
    void aRemoteSessionOfTheIdeRecordsWithItsSessionsFilters() throws Exception {
        // This title matches no window, so the probe never reports in this test.
        File executable = launcher("no such window");
        // the IDE starts the program with the agent waiting on a port, and asks the front end to attach;
        // the program records its CPU data for two seconds and saves a snapshot through the profiling API
        int port = AgentFiles.freePort();
        File output = dir.resolve("program.txt").toFile();
        File snapshot = dir.resolve("program.jps").toFile();
        // With only a snapshot path as argument, ProfiledProgram records CPU data for two seconds,
        // saves the snapshot and ends.
        Process program = AgentFiles.startProgram(List.of("-javaagent:" + AgentFiles.agentJar() + "=port=" + port), output, snapshot.getPath());
        List<String> errors = new ArrayList<>();
        Connector connector = new Connector((message, exception) -> errors.add(message));
        connector.setZendenoExecutable(executable.getPath());
        connector.sendProfilingRequest(new RemoteProfilingRequest(false, "Shop service", null, null, null, port, null));
        try {
            // The program ends only after saving, so a timeout here means no snapshot was written.
            assertTrue(program.waitFor(150, java.util.concurrent.TimeUnit.SECONDS), "the program ends");
        } finally {
            program.destroyForcibly();
            connector.getProcess().descendants().forEach(ProcessHandle::destroyForcibly);
            connector.getProcess().destroyForcibly();
        }
        String printed = Files.readString(output.toPath());
        assertTrue(printed.contains("started") && !printed.contains("Could not find session"), printed + errors);
        // the session's default excludes leave the JDK's methods out of the call tree
        File callTree = dir.resolve("calltree.csv").toFile();
        // The snapshot is exported to CSV so the call tree can be checked as text.
        CommandLineRun.run(dir.toFile(), FrontendExportApplication.class, snapshot.getPath(), "CallTree", callTree.getPath());
        String tree = Files.readString(callTree.toPath());
        assertTrue(tree.contains("ProfiledProgram$1.run") && !tree.contains("java.lang."), tree);
    }
}
