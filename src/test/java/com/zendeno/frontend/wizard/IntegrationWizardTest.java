package com.zendeno.frontend.wizard;

import static com.zendeno.frontend.sessiondialogs.SwingSteps.answerMessage;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.edt;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.find;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.later;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.press;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.pressLater;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.type;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.waitUntilClosed;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ui.platform.Platform3;
import com.zendeno.frontend.I.A.remote.DocumentStyles;
import com.zendeno.frontend.I.A.remote.InstallLocation;
import com.zendeno.frontend.I.A.remote.FileChooserField;
import com.zendeno.frontend.I.A.remote.JvmSelection;
import com.zendeno.frontend.I.A.remote.PlatformStep;
import com.zendeno.frontend.I.A.remote.ProcessSettings;
import com.zendeno.frontend.I.A.remote.ProfilingPortStep;
import com.zendeno.frontend.I.A.remote.RemoteAddressPage;
import com.zendeno.frontend.I.A.remote.ScriptFiles;
import com.zendeno.frontend.I.A.remote.StartupStep;
import com.zendeno.frontend.TestHome;
import com.zendeno.frontend.integration.wizard.ReferenceSelection;
import com.zendeno.frontend.sessiondialogs.SwingSteps;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings2.types.SessionType;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JTextPane;

import org.junit.jupiter.api.Test;

/**
 * The integration wizard as the integration program or the session menu opens it: for a remote
 * application it gives the VM arguments to add, for a server started by a script it writes a
 * start script with them; a field it checks may not be left empty.
 */
class IntegrationWizardTest {

    private static Window open(int type) throws Exception {
        SwingSteps.startProgram();
        Wizard wizard = edt(() -> new Wizard(type));
        later(wizard::start);
        return window(Wizard.TITLE);
    }

    /**
     * Presses Next and waits until the wizard shows the page of the class.
     */
    private static <T extends Component> T next(Window wizard, Class<T> page) throws Exception {
        pressLater(wizard, "Next");
        return find(wizard, page);
    }

    private static String instructions(Window wizard) throws Exception {
        JTextPane text = find(find(wizard, DocumentStyles.class), JTextPane.class);
        return edt(() -> text.getDocument().getText(0, text.getDocument().getLength()));
    }

    @Test
    void theRemoteWizardGivesTheVmArgumentsForTheRemoteComputer() throws Exception {
        Window wizard = open(ReferenceSelection.GENERIC_APP);
        press(wizard, "On a remote computer");
        JComboBox platforms = find(wizard, JComboBox.class);
        edt(() -> platforms.setSelectedItem(Platform3.LINUX));
        next(wizard, JvmSelection.class);
        next(wizard, StartupStep.class);
        RemoteAddressPage address = next(wizard, RemoteAddressPage.class);

        pressLater(wizard, "Next");
        assertEquals("Please enter the IP address or the DNS name of the remote machine.", answerMessage());
        assertTrue(edt(address::isShowing), "the wizard stays on the page");
        type(wizard, "Remote address:", "build-server.example");
        InstallLocation install = next(wizard, InstallLocation.class);
        pressLater(wizard, "Next");
        assertEquals("Please enter the remote installation directory.", answerMessage());
        assertTrue(edt(install::isShowing));
        type(wizard, "Installation directory:", "/opt/zendeno");
        next(wizard, ProfilingPortStep.class);
        next(wizard, DocumentStyles.class);

        String text = instructions(wizard);
        assertTrue(text.contains("-javaagent:" + System.getProperty("zendeno.agentLibrary") + "="), text);
        assertTrue(text.contains("port=8849"), text);

        next(wizard, ProcessSettings.class);
        press(wizard, "Finish");
        waitUntilClosed(wizard);
        ProfilingSession session = edt(() -> findSession("Remote application on build-server.example"));
        assertNotNull(session);
        assertEquals(SessionType.REMOTE, session.getSessionType());
        assertEquals("build-server.example", session.getHost());
        assertEquals(8849, session.getPort());
    }

    @Test
    void theScriptWizardWritesAStartScriptWithTheVmArguments() throws Exception {
        File jetty = new File(TestHome.init(), "jetty-5");
        jetty.mkdirs();
        File startJar = new File(jetty, "start.jar");
        startJar.createNewFile();

        Window wizard = open(ReferenceSelection.JETTY_5);
        next(wizard, PlatformStep.class);
        next(wizard, JvmSelection.class);
        next(wizard, StartupStep.class);
        press(wizard, "Startup immediately");
        Component executable = next(wizard, FileChooserField.class);

        pressLater(wizard, "Next");
        assertEquals("Please enter the start.jar.", answerMessage());
        assertTrue(edt(executable::isShowing), "the wizard stays on the page");
        type(wizard, "Start.jar:", startJar.getPath());
        next(wizard, ProfilingPortStep.class);
        next(wizard, DocumentStyles.class);
        next(wizard, ProcessSettings.class);

        File script = new File(jetty, "start_jetty_zendeno" + (Platform3.current().isWindows() ? ".bat" : ".sh"));
        assertTrue(script.isFile(), "start script written");
        String content = new String(Files.readAllBytes(script.toPath()), "UTF-8");
        assertTrue(content.contains("JAVA_OPTS"), content);
        assertTrue(content.contains("start.jar"), content);

        press(wizard, "Finish");
        waitUntilClosed(wizard);
        ProfilingSession session = edt(() -> findSession("Jetty 5.x on localhost"));
        assertNotNull(session);
        // the agent finds its session by the id in the settings file
        assertTrue(content.contains("-javaagent:" + System.getProperty("zendeno.agentLibrary") + "=port=8849,nowait,id="
            + session.getId() + ",config=" + TestHome.configFile().getPath()), content);
    }

    @Test
    void theServerWizardStartsTheProfilingScriptWithItsRunArgument() throws Exception {
        File server = new File(TestHome.init(), "server-1");
        server.mkdirs();
        boolean windows = Platform3.current().isWindows();
        File startScript = new File(server, "start" + (windows ? ".bat" : ".sh"));
        Files.write(startScript.toPath(), (windows
            ? "@echo off\r\n:doneSetArgs\r\njava %JAVA_OPTS% -jar server.jar %*\r\n"
            : "#!/bin/sh\nif [ \"$1\" = \"debug\" ] ; then\n  shift\nfi\njava $JAVA_OPTS -jar server.jar \"$@\"\n").getBytes("UTF-8"));

        Window wizard = open(ReferenceSelection.GERONIMO_1);
        next(wizard, PlatformStep.class);
        next(wizard, JvmSelection.class);
        next(wizard, StartupStep.class);
        press(wizard, "Wait for a connection");
        next(wizard, ScriptFiles.class);
        type(wizard, "Start script:", startScript.getPath());
        next(wizard, ProfilingPortStep.class);
        next(wizard, DocumentStyles.class);
        next(wizard, ProcessSettings.class);
        press(wizard, "Finish");
        waitUntilClosed(wizard);

        ProfilingSession session = edt(() -> findSession(ReferenceSelection.forType(ReferenceSelection.GERONIMO_1).getName() + " on localhost"));
        assertNotNull(session);
        File profilingScript = new File(server, "start_zendeno" + (windows ? ".bat" : ".sh"));
        assertEquals("\"" + profilingScript.getPath() + "\" run", session.getCommand());
    }

    @Test
    void theInstructionsNameTheDirectoryOfTheStartScriptForAConfigFileInASubfolder() throws Exception {
        File install = new File(TestHome.init(), "resin-3");
        File conf = new File(install, "conf");
        conf.mkdirs();
        File configFile = new File(conf, "resin.conf");
        configFile.createNewFile();

        Window wizard = open(ReferenceSelection.RESIN_31);
        next(wizard, PlatformStep.class);
        next(wizard, JvmSelection.class);
        next(wizard, StartupStep.class);
        press(wizard, "Startup immediately");
        next(wizard, FileChooserField.class);
        type(wizard, "Resin.conf:", configFile.getPath());
        next(wizard, ProfilingPortStep.class);
        next(wizard, DocumentStyles.class);

        String text = instructions(wizard);
        assertTrue(text.contains("Installation directory: " + install.getPath() + "\n\nA start script named "), text);
        next(wizard, ProcessSettings.class);
        press(wizard, "Finish");
        waitUntilClosed(wizard);
    }

    private static ProfilingSession findSession(String name) {
        for (ProfilingSession session : ApplicationContext.getInstance().getSessions()) {
            if (session.getName().startsWith(name)) {
                return session;
            }
        }
        return null;
    }
}
