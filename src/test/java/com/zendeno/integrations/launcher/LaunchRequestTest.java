package com.zendeno.integrations.launcher;

import com.zendeno.frontend.StartProbe;
import com.zendeno.frontend.TestHome;
import com.zendeno.integrations.protocol.Connector;
import com.zendeno.integrations.protocol.ProfilingRequest;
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

    @TempDir
    Path dir;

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

    @Test
    void theLaunchRequestReachesTheFrontEnd() throws Exception {
        // the user of the IDE has set up the profiler before
        File user = Files.createDirectories(dir.resolve("user")).toFile();
        assertEquals(0, TestHome.runGui(user, StartProbe.class.getName(), "setup-done").exitCode);

        // the installation's launcher of the front end
        File bin = Files.createDirectories(dir.resolve("zendeno/bin")).toFile();
        File executable = new File(bin, "zendeno");
        File report = dir.resolve("frontend.txt").toFile();
        Files.writeString(executable.toPath(), "exec '" + new File(System.getProperty("java.home"), "bin/java")
                + "' -cp '" + TestHome.classPath() + "' '-Duser.home=" + user + "' '-Dzendeno.configDir=" + new File(user, ".zendeno")
                + "' '-Dprobe.out=" + report + "' '-Dprobe.expect=Shop service' " + FrontendProbe.class.getName() + " \"$@\"\n");
        assertEquals(bin.getPath(), ZendeNoLauncher.getInstallDirectory(executable.getPath()));

        String javaHome = System.getProperty("java.home");
        assertTrue(ZendeNoLauncher.isValidJavaHome(javaHome));
        File classes = new File(ProfiledProgram.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        ProfilingRequest shop = new ProfilingRequest(false, "Shop service", null, new File[] {classes}, null,
                ProfiledProgram.class.getName(), "", "", dir.toFile(), new File(javaHome), null);
        ProfilingRequest other = new ProfilingRequest(false, "Other", null, null, null, "Other", "", "", null, new File(javaHome), null);

        // the user picks the launch configuration
        JFrame ide = new JFrame("IDE");
        LaunchConfigDialog[] dialog = new LaunchConfigDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = LaunchConfigDialog.create(ide, List.of(other, shop)));
        SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
        for (int i = 0; i < 100 && !dialog[0].isShowing(); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> {
            dialog[0].configList.setSelectedIndex(1);
            button(dialog[0].getContentPane(), "OK").doClick();
        });
        assertFalse(dialog[0].isShowing());
        assertFalse(dialog[0].isCancelled());
        assertSame(shop, dialog[0].getSelectedConfig());
        ide.dispose();

        List<String> errors = new ArrayList<>();
        Connector connector = new Connector((message, exception) -> errors.add(message));
        connector.setZendenoExecutable(executable.getPath());
        connector.sendProfilingRequest((ProfilingRequest) dialog[0].getSelectedConfig());
        try {
            Process frontend = connector.getProcess();
            assertNotNull(frontend, errors.toString());
            frontend.waitFor(150, java.util.concurrent.TimeUnit.SECONDS);
            String reported = report.exists() ? Files.readString(report.toPath()) : "";
            assertTrue(reported.startsWith("reached: ") && reported.contains("Shop service"), reported + errors);
            assertEquals(List.of(), errors);
        } finally {
            Process process = connector.getProcess();
            if (process != null) {
                process.descendants().forEach(ProcessHandle::destroyForcibly);
                process.destroyForcibly();
            }
        }
    }
}
