package nativeagent;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendeno.api.platform.structures.ThreadInfo;
import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.message.CpuTreeRequest;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.core.comm.messages.CpuTreeResponse;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.TestHome;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings2.types.SessionType;
import com.zendeno.frontend.views.LiveSession;
import com.zendeno.frontend.views.ThreadsView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the stand-in for the native profiling library, each from the program's start: a
 * local session reaches the live views; a remote session attaches to a program started by hand with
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

            File snapshot = dir.resolve("remote.jps").toFile();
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
            program.destroyForcibly();
        }
    }

    private int port;

    /**
     * Starts the profiled program with the VM arguments that "arguments local <java home>" prints,
     * ${PARAM} replaced by the port, as a user does by hand.
     */
    private Process startByHand() throws Exception {
        String printed = AgentFiles.runJava("com.zendeno.frontend.ProfilingArgumentsApplication", "local", System.getProperty("java.home"), "false", "false");
        assertTrue(printed.startsWith("VMARGS: -javaagent:"), printed);
        port = AgentFiles.freePort();
        List<String> vmArgs = new ArrayList<String>();
        for (String arg : printed.substring("VMARGS: ".length()).trim().split(" ")) {
            vmArgs.add(arg.replace("${PARAM}", "port=" + port));
        }
        return AgentFiles.startProgram(vmArgs, dir.resolve("program.txt").toFile());
    }

    private static SessionWindow openRemoteSession(int port) throws Exception {
        ProfilingSession session = new ProfilingSession();
        session.setName("remote " + port);
        session.setSessionType(SessionType.REMOTE);
        session.setHost("127.0.0.1");
        session.setPort(port);
        session.setTimeout(3);
        SessionWindow window = LiveSession.onEdt(() -> FrontendApplication.getInstance().createWindow(false));
        SwingUtilities.invokeLater(() -> window.openSessionQuietly(session));
        return window;
    }

    /** The threads that the threads view shows, asked for as the view asks when it is shown. */
    private static List<String> threadNames(SessionWindow window) {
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
        final AtomicReference<CpuTreeResponse> reply = new AtomicReference<CpuTreeResponse>();
        FrontendSessionController controller = window.getSessionController();
        DataAvailableListener listener = new DataAvailableListener() {
            public void dataAvailable(DataAvailableEvent event) {
                reply.set((CpuTreeResponse) event.getData());
            }
        };
        controller.addListener(CpuTreeResponse.class, listener);
        try {
            controller.requestInvocationTreeUpdate(new CpuTreeRequest(true, GroupingMode.METHOD, null, null, null, ThreadStatus2.ALL, false));
            long end = System.currentTimeMillis() + 5000;
            while (reply.get() == null && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            return false;
        } finally {
            controller.removeListener(CpuTreeResponse.class, listener);
        }
        return reply.get() != null && find(window, reply.get().getRoot(), className, method);
    }

    private static boolean find(SessionWindow window, CallTreeNode node, String className, String method) {
        for (Iterator<CallTreeNode> it = node.childIterator(); it.hasNext(); ) {
            CallTreeNode child = it.next();
            MethodInfo2 info = window.getMainPanel().findMethod(child.getValues().getId());
            if (info != null && info.getMethodName().equals(method) && info.getOwningClass().getClassName().endsWith(className)) {
                return true;
            }
            if (find(window, child, className, method)) {
                return true;
            }
        }
        return false;
    }

    /** Waits for the front end's message with the text and closes it. */
    private static void closeMessage(String text) throws Exception {
        Window message = null;
        long end = System.currentTimeMillis() + 60000;
        while (message == null && System.currentTimeMillis() < end) {
            message = TestHome.waitForWindow(w -> texts(w).contains(text));
        }
        assertNotNull(message, "message \"" + text + "\"");
        final Window shown = message;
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
                b.append(((JOptionPane) child).getMessage()).append('\n');
            }
            if (child instanceof Container) {
                b.append(texts((Container) child));
            }
        }
        return b.toString();
    }
}
