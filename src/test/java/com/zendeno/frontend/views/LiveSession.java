package com.zendeno.frontend.views;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.TestHome;
import com.zendeno.frontend.config.JavaVmConfig;
import com.zendeno.frontend.heapwalker.HeapWalkerSteps;
import com.zendeno.frontend.jvm.JvmChecker;
import com.zendeno.frontend.sessiondialogs.SwingSteps;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings2.types.SessionType;
import com.zendeno.frontend.trace.GlobalFiltersButton;
import com.zendeno.frontend.ui.DockableView;
import com.zendeno.frontend.views.card.RecordNoticePanel;

import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the program the way FrontendStartTest does (own home, settings, the main window once the
 * licence is accepted) and opens one local session of BusyProgram in it, shared by the view tests
 * of one run. The session's JVM gets the profiling library that the session start passes to it:
 * the stand-in agent (stubs/nativeagent), which the zendeno.agentLibrary setting points at, as the README writes it.
 */
public final class LiveSession {
    private static SessionWindow window;
    private static Throwable failure;

    private LiveSession() {
    }

    public static synchronized SessionWindow start() throws Exception {
        if (window != null) {
            return window;
        }
        // The program starts once per run: a start that failed is not tried again.
        if (failure != null) {
            throw new IllegalStateException("the live session did not start", failure);
        }
        try {
            window = open();
        } catch (Exception | AssertionError e) {
            failure = e;
            throw e;
        }
        return window;
    }

    private static SessionWindow open() throws Exception {
        TestHome.init();
        // relative to the directory the program starts from, as the README writes it
        System.setProperty("zendeno.agentLibrary", new File("").getAbsoluteFile().toPath().relativize(nativeagent.AgentFiles.agentJar().toPath()).toString());
        // The program reads its own class path from java.class.path (the JVM check runs a class
        // of it in the checked JVM); a launcher that loads the tests through a class loader of its
        // own (the JUnit console) leaves only itself there.
        ClassLoader loader = LiveSession.class.getClassLoader();
        if (loader instanceof URLClassLoader) {
            StringBuilder path = new StringBuilder(System.getProperty("java.class.path"));
            for (URL url : ((URLClassLoader) loader).getURLs()) {
                path.append(File.pathSeparator).append(new File(url.toURI()).getPath());
            }
            System.setProperty("java.class.path", path.toString());
        }
        FrontendApplication.initialize();
        FrontendApplication.initializeLookAndFeel();
        FrontendApplication.loadSettings();
        ApplicationContext.getInstance().getSettings().setSetupHasRun(true);
        ApplicationContext.getInstance().startApplication();
        final SessionWindow main = FrontendApplication.getInstance().getMainWindow();
        final Window startCenter = TestHome.waitForWindow(TestHome.titled("ZendeNo Start Center"));
        if (startCenter != null) {
            SwingUtilities.invokeAndWait(() -> startCenter.setVisible(false));
        }

        // The JVM the session starts the program with: this test's own, added as a user adds one
        // in the general settings (checked by running it).
        JavaVmConfig jvm = new JavaVmConfig();
        jvm.setJavaHome(System.getProperty("java.home"));
        assertTrue(JvmChecker.verifyJvm(jvm, null), "the test's JVM");
        ApplicationContext.getInstance().getGeneralSettings().getJvmConfigurations().add(jvm);

        open(main, busySession(jvm));
        return main;
    }

    private static String jvmId;

    /** A local session of BusyProgram on the JVM. */
    public static ProfilingSession busySession(JavaVmConfig jvm) throws Exception {
        jvmId = jvm.getLabel();
        return localSession("busy");
    }

    /** A local session of BusyProgram on a port and in a working directory of its own; the program it starts ends with the test JVM. */
    public static ProfilingSession localSession(String name) throws Exception {
        // the session's program outlives the test JVM unless it is ended with it
        Runtime.getRuntime().addShutdownHook(new Thread(() -> ProcessHandle.current().descendants().forEach(ProcessHandle::destroyForcibly)));
        final ProfilingSession session = new ProfilingSession();
        session.setJvmConfigurationId(jvmId);
        // A port of its own: other programs on this machine may profile on the default one.
        session.setPort(nativeagent.AgentFiles.freePort());
        session.setName(name);
        session.setSessionType(SessionType.LOCAL);
        session.setMainClass(BusyProgram.class.getName());
        session.setClassPath(Arrays.asList(new File(BusyProgram.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath()));
        session.setWorkingDirectory(TestHome.init().getPath());
        session.setStartupWorkingDirectory(false);
        return session;
    }

    /** Starts the session in the window, as its start does, and waits for the connection. */
    public static void open(SessionWindow window, ProfilingSession session) throws Exception {
        // The start waits in its modal connection dialog until the program is connected.
        SwingUtilities.invokeLater(() -> window.openSessionQuietly(session));
        waitFor(() -> window.getSessionController().isConnected(), 60000, "connection to the profiled program");
    }

    /** A new window of the program with a local session of BusyProgram started in it with the argument. */
    public static SessionWindow openWindow(String argument) throws Exception {
        start();
        ProfilingSession session = localSession(argument);
        session.setArguments(argument);
        SessionWindow window = onEdt(() -> FrontendApplication.getInstance().createWindow(false));
        open(window, session);
        return window;
    }

    /** A new window of the program, the snapshot opened in it with Session / Open Snapshot. */
    public static SessionWindow openSnapshot(File snapshot) throws Exception {
        start();
        SessionWindow window = onEdt(() -> FrontendApplication.getInstance().createWindow(false));
        openSnapshot(window);
        SwingSteps.chooseFile("Open snapshot", snapshot);
        return window;
    }

    /**
     * Presses Session / Open Snapshot (enabled) of the window as a user does: the action opens the
     * snapshot in the session window that was active last, which the user's click makes this one.
     */
    public static void openSnapshot(SessionWindow window) throws Exception {
        waitFor(() -> {
            if (FrontendApplication.getInstance().getActiveSessionWindow() != window) {
                window.getFrame().requestFocus();
            }
            return FrontendApplication.getInstance().getActiveSessionWindow() == window;
        }, 20000, "the window active");
        JMenuItem menuItem = HeapWalkerSteps.menuItem(window.getJMenuBar(), "Session", "Open Snapshot");
        assertTrue(onEdt(menuItem::isEnabled), "Open Snapshot");
        SwingUtilities.invokeLater(menuItem::doClick);
    }

    /** The section (CpuView, TelemetryView...) of the main window. */
    public static <T> T section(Class<T> type) throws Exception {
        return type.cast(onEdt(() -> start().getSectionPanel().getService(type)));
    }

    /** The view of a section that is of the given class. */
    public static <T> T view(BaseView section, Class<T> type) throws Exception {
        return onEdt(() -> {
            for (DockableView<SessionWindow> view : section.getAllViews()) {
                if (type.isInstance(view)) {
                    return type.cast(view);
                }
            }
            throw new AssertionError("no " + type.getSimpleName() + " in " + section);
        });
    }

    /** Brings a view to front in the main window, as clicking its section and tab does. */
    public static void show(DockableView<SessionWindow> view) throws Exception {
        SessionWindow main = start();
        // shown again while a session that is still starting brings up another view
        waitFor(() -> {
            if (!view.isShowing()) {
                main.getSectionPanel().showView(view);
            }
            return view.isShowing();
        }, 20000, "the view " + view.getName());
    }

    /**
     * Presses the control of the action in the main window, as a user clicks it: its item in the
     * menu bar, else a button of it that is showing (tool bar, view). The control must be enabled.
     * A control that opens a modal dialog is pressed later, and the test goes on while it is open.
     */
    public static void press(Action action, boolean opensDialog) throws Exception {
        AbstractButton control = onEdt(() -> control(start().getFrame(), action));
        assertTrue(control != null, "a control of " + action.getValue(Action.NAME));
        assertTrue(onEdt(control::isEnabled), action.getValue(Action.NAME) + " is enabled");
        if (opensDialog) {
            SwingUtilities.invokeLater(control::doClick);
        } else {
            onEdt(() -> {
                control.doClick();
                return null;
            });
        }
    }

    private static AbstractButton control(JFrame frame, Action action) {
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            for (JMenuItem item : components(frame.getJMenuBar().getMenu(i).getPopupMenu(), JMenuItem.class)) {
                if (item.getAction() == action) {
                    return item;
                }
            }
        }
        for (AbstractButton button : components(frame.getContentPane(), AbstractButton.class)) {
            if (button.isShowing() && (button.getAction() == action || Arrays.asList(button.getActionListeners()).contains(action))) {
                return button;
            }
        }
        return null;
    }

    /** The action of the "Press [ ] to ..." notice that the view shows; null while it shows none. */
    public static Action noticeAction(java.awt.Container view) {
        for (RecordNoticePanel<?> notice : components(view, RecordNoticePanel.class)) {
            if (notice.isShowing()) {
                return notice.getAction();
            }
        }
        return null;
    }

    /** Types the text into the View Filters field of the view and presses Return. */
    public static void viewFilter(java.awt.Container view, String text) throws Exception {
        onEdt(() -> {
            JTextField field = (JTextField) components(components(view, GlobalFiltersButton.class).get(0), JComboBox.class).get(0).getEditor().getEditorComponent();
            field.setText(text);
            field.postActionEvent();
            return null;
        });
    }

    /** The components of the given class inside the container, depth first. */
    public static <T> java.util.List<T> components(java.awt.Container container, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<T>();
        for (java.awt.Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof java.awt.Container) {
                found.addAll(components((java.awt.Container) child, type));
            }
        }
        return found;
    }

    public static <V> V onEdt(Callable<V> call) throws Exception {
        final Object[] result = new Object[1];
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        @SuppressWarnings("unchecked")
        V value = (V) result[0];
        return value;
    }

    /** Polls the condition (on the event thread) until it holds, failing after the time given. */
    public static void waitFor(BooleanSupplier condition, long millis, String what) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (onEdt(() -> condition.getAsBoolean())) {
                return;
            }
            Thread.sleep(250);
        }
        assertTrue(onEdt(() -> condition.getAsBoolean()), "timed out waiting for " + what);
    }
}
