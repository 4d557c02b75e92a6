package com.zendeno.frontend.sessiondialogs;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.TestHome;
import com.zendeno.frontend.config.JavaVmConfig;
import com.zendeno.frontend.filters.table.FilterTreePanel;
import com.zendeno.frontend.heapwalker.HeapWalkerSteps;
import com.zendeno.frontend.sessionpanels.SessionListPanel;
import com.zendeno.frontend.sessionpanels.StartCenter;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * What a user does in the front end, for the tests of the session settings, filters, triggers and
 * wizards: start the program, find windows and controls, press buttons, answer messages.
 */
public final class SwingSteps {
    /**
     * Guarded by the synchronized startProgram, so the start runs once per JVM for all test
     * classes.
     */
    private static boolean started;

    private SwingSteps() {
    }

    /**
     * The program's start up to the point where windows can open, in a home directory of the test
     * run.
     */
    public static synchronized void startProgram() {
        // The test home comes first, so the settings loaded last are those of the test run.
        if (!started) {
            TestHome.init();
            FrontendApplication.initialize();
            FrontendApplication.initializeLookAndFeel();
            FrontendApplication.loadSettings();
            started = true;
        }
    }

    /**
     * Like Runnable, but the step may throw checked exceptions.
     */
    public interface Step {
        void run() throws Exception;
    }

    /** Runs the step on the event thread and waits for it; on the event thread it runs at once. */
    public static void edt(Step step) throws Exception {
        // invokeAndWait throws an Error when called on the event thread, so a step there runs
        // directly.
        if (SwingUtilities.isEventDispatchThread()) {
            step.run();
            return;
        }
        // A checked exception of the step is rethrown in the calling thread; an Error such as
        // AssertionError is not caught here, and invokeAndWait reports it as an
        // InvocationTargetException.
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
    }

    /**
     * Returns what the call returns, null included.
     */
    public static <T> T edt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        edt(() -> result.set(call.call()));
        return result.get();
    }

    /**
     * For a press that opens a modal window: the press waits on the event thread until the window
     * closes, so the test goes on at once.
     */
    public static void later(Runnable step) {
        // Returns at once; the caller then waits for the window that the step opens.
        SwingUtilities.invokeLater(step);
    }

    public static Window window(String title) throws Exception {
        // TestHome.waitForWindow gives null when no window of that title appears in time.
        Window window = TestHome.waitForWindow(TestHome.titled(title));
        if (window == null) {
            throw new AssertionError("no window \"" + title + "\"");
        }
        return window;
    }

    public static void waitUntilClosed(Window window) throws Exception {
        // Polls up to 200 times at 50 ms, so about 10 s.
        for (int i = 0; i < 200 && edt(window::isShowing); i++) {
            Thread.sleep(50);
        }
        if (edt(window::isShowing)) {
            throw new AssertionError("window still open");
        }
    }

    /**
     * The first component of the type below root that matches, searched on the event thread for up
     * to ten seconds, since tab contents are built in the background.
     */
    public static <T extends Component> T find(Component root, Class<T> type, Predicate<? super T> matcher) throws Exception {
        // Up to 200 rounds of 50 ms; each round searches the tree anew, since components may
        // appear between rounds.
        for (int i = 0; i < 200; i++) {
            T found = edt(() -> search(root, type, matcher));
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " found");
    }

    public static <T extends Component> T find(Component root, Class<T> type) throws Exception {
        return find(root, type, c -> true);
    }

    public static <T extends Component> T search(Component component, Class<T> type, Predicate<? super T> matcher) {
        // Only showing components count, so controls on hidden tabs and in closed windows are
        // skipped; the search is depth first, the component before its children.
        if (type.isInstance(component) && component.isShowing() && matcher.test(type.cast(component))) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = search(child, type, matcher);
                if (found != null) {
                    return found;
                }
            }
        }
        // Owned windows, such as popups and dialogs, are searched after the window's own
        // components.
        if (component instanceof Window) {
            for (Window owned : ((Window) component).getOwnedWindows()) {
                T found = search(owned, type, matcher);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T extends AbstractButton> T button(Component root, Class<T> type, String text) throws Exception {
        // HTML tags are stripped and the text only has to contain the given words, so the first
        // button whose text includes them wins: "Save" also matches "Save As Template".
        return find(root, type, b -> b.getText() != null && b.getText().replaceAll("<[^>]*>", "").contains(text));
    }

    public static void press(Component root, String text) throws Exception {
        AbstractButton button = button(root, AbstractButton.class, text);
        // Only for buttons whose action opens no modal window; otherwise invokeAndWait would not
        // return until that window closed.
        edt(() -> button.doClick());
    }

    /**
     * Presses a button whose action opens a modal window.
     */
    public static void pressLater(Component root, String text) throws Exception {
        AbstractButton button = button(root, AbstractButton.class, text);
        // The click runs in a later event, which a modal window blocks until it closes, while the
        // test thread goes on.
        later(button::doClick);
    }

    /**
     * The control of the type in the row of a form whose label has the given text: in a grid bag
     * form the row of the label, else the controls that follow the label.
     */
    public static <T extends Component> T inRow(Component root, String label, Class<T> type) throws Exception {
        // The label's text must equal the given text after trimming.
        Component labelComponent = find(root, Component.class, c -> textOf(c) != null && label.equals(textOf(c).trim()));
        return edt(() -> {
            Container row = labelComponent.getParent();
            boolean gridBag = row.getLayout() instanceof GridBagLayout;
            // Outside a grid bag layout y is unused, and the controls after the label in the
            // parent's order count.
            int y = gridBag ? ((GridBagLayout) row.getLayout()).getConstraints(labelComponent).gridy : 0;
            boolean following = false;
            for (Component candidate : row.getComponents()) {
                if (candidate == labelComponent) {
                    following = true;
                } else if (gridBag ? ((GridBagLayout) row.getLayout()).getConstraints(candidate).gridy == y : following) {
                    // The search goes into nested panels, and it finds only showing controls.
                    T found = search(candidate, type, t -> true);
                    if (found != null) {
                        return found;
                    }
                }
            }
            throw new AssertionError("no " + type.getSimpleName() + " for " + label);
        });
    }

    private static String textOf(Component component) {
        if (component instanceof JLabel) {
            return ((JLabel) component).getText();
        }
        // Only labels and buttons give label text; check boxes count as buttons.
        return component instanceof AbstractButton ? ((AbstractButton) component).getText() : null;
    }

    public static JTextComponent field(Component root, String label) throws Exception {
        return inRow(root, label, JTextComponent.class);
    }

    public static void type(Component root, String label, String text) throws Exception {
        JTextComponent field = field(root, label);
        // setText replaces the text at once without key events.
        edt(() -> field.setText(text));
    }

    /** Chooses the file in the file chooser of the window of the given title. */
    public static void chooseFile(String title, File file) throws Exception {
        JFileChooser chooser = find(window(title), JFileChooser.class);
        edt(() -> {
            chooser.setSelectedFile(file);
            // approveSelection closes the chooser as if the approve button had been pressed.
            chooser.approveSelection();
        });
    }

    /**
     * Waits for a message of the program, answers it with its first button and returns its text.
     */
    public static String answerMessage() throws Exception {
        // The first window holding an option pane counts, which may be one that was already open.
        Window dialog = TestHome.waitForWindow(w -> search(w, JOptionPane.class, p -> true) != null);
        if (dialog == null) {
            throw new AssertionError("no message shown");
        }
        JOptionPane pane = edt(() -> search(dialog, JOptionPane.class, p -> true));
        String message = edt(() -> String.valueOf(pane.getMessage()));
        edt(() -> {
            Object[] options = pane.getOptions();
            // Setting the value closes the message; the first option is used, or OK_OPTION when
            // the pane shows its standard buttons (options is null).
            pane.setValue(options != null && options.length > 0 ? options[0] : Integer.valueOf(JOptionPane.OK_OPTION));
        });
        waitUntilClosed(dialog);
        return message;
    }

    // ---- the session settings of the front end

    /**
     * The JVM that the setup of a new user finds on this machine.
     */
    public static JavaVmConfig thisJvm() {
        // The live list of the settings: a JVM added to it is not saved here.
        List<JavaVmConfig> jvms = ApplicationContext.getInstance().getSettings().getJvmConfigurations();
        for (JavaVmConfig jvm : jvms) {
            // Matches java.home exactly as a string.
            if (System.getProperty("java.home").equals(jvm.getJavaHome())) {
                return jvm;
            }
        }
        JavaVmConfig jvm = new JavaVmConfig();
        jvm.setJavaHome(System.getProperty("java.home"));
        jvms.add(jvm);
        return jvm;
    }

    /**
     * A session of an application of this machine that the user saved earlier.
     */
    public static ProfilingSession savedSession(String name) {
        ApplicationContext context = ApplicationContext.getInstance();
        ProfilingSession session = new ProfilingSession();
        session.setName(name);
        session.setDefaults();
        session.setJvmId(thisJvm().getId());
        session.setMainClass("com.example.Main");
        // A mutable ArrayList, since singletonList cannot be changed when the class path is edited
        // later.
        session.setClassPath(new ArrayList<String>(Collections.singletonList(new File(TestHome.init(), "app/classes").getPath())));
        context.getSessions().add(session);
        context.save();
        return session;
    }

    /**
     * Types a new value into the cell of the table that shows the old one.
     */
    public static void editCell(JTable table, Object oldValue, String newValue) throws Exception {
        edt(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                for (int column = 0; column < table.getColumnCount(); column++) {
                    // oldValue must not be null; the first equal cell is taken, row by row.
                    if (oldValue.equals(table.getValueAt(row, column))) {
                        table.editCellAt(row, column);
                        return;
                    }
                }
            }
            throw new AssertionError("no cell shows " + oldValue);
        });
        typeIntoEditor(table, newValue);
    }

    private static void typeIntoEditor(JTable table, String text) throws Exception {
        JTextComponent editor = find(table, JTextComponent.class);
        edt(() -> {
            editor.setText(text);
            // Stopping the edit commits the text to the table's model; without it the value stays
            // in the editor only.
            table.getCellEditor().stopCellEditing();
        });
    }

    /**
     * Adds a filter through the filter table's add menu and types its package in the table.
     */
    public static void addFilter(Window dialog, String menuItem, String pattern) throws Exception {
        FilterTreePanel filters = find(dialog, FilterTreePanel.class);
        // The add button opens a menu; its item is found through the dialog's owned windows.
        edt(() -> filters.getAddButton().doClick());
        JMenuItem item = find(dialog, JMenuItem.class, i -> menuItem.equals(i.getText()));
        edt(() -> item.doClick());
        // The editing table is the one whose new row waits for its pattern.
        typeIntoEditor(find(filters, JTable.class, JTable::isEditing), pattern);
    }

    public static Window openStartCenter() throws Exception {
        SwingSteps.startProgram();
        ApplicationContext.getInstance().startApplication();
        // The main window shows the start center in a later event; this waits for that event.
        edt(() -> { });
        StartCenter startCenter = FrontendApplication.getInstance().getMainWindow().getStartCenter();
        // Showing the start center again reloads its session list.
        if (edt(startCenter::isShowing)) {
            edt(() -> startCenter.setVisible(false));
        }
        // The start center is modal, so showing it must run later.
        later(() -> startCenter.setVisible(true));
        return window("ZendeNo Start Center");
    }

    /**
     * The program's start once the licence is accepted: the main window shows the start center,
     * which the user closes with Close. Returns the main window.
     */
    public static SessionWindow closeStartCenterAtStart() throws Exception {
        startProgram();
        ApplicationContext.getInstance().startApplication();
        Window startCenter = window("ZendeNo Start Center");
        pressLater(startCenter, "Close");
        waitUntilClosed(startCenter);
        return FrontendApplication.getInstance().getMainWindow();
    }

    /** Session / Start Center in the main window. */
    public static Window startCenterFromMenu(SessionWindow main) throws Exception {
        JMenuItem item = edt(() -> HeapWalkerSteps.menuItem(main.getJMenuBar(), "Session", "Start Center"));
        later(item::doClick);
        return window("ZendeNo Start Center");
    }

    /** The session started from Session / Start Center of the window, in that window (This Window). */
    public static void startInThisWindow(SessionWindow main, ProfilingSession session) throws Exception {
        Window startCenter = startCenterFromMenu(main);
        SessionListPanel sessions = find(startCenter, SessionListPanel.class);
        edt(() -> sessions.setSelectedItem(session));
        pressLater(startCenter, "Start");
        press(window("ZendeNo"), "This Window");
    }

    /**
     * Opens the session settings dialog for the session with the start center's edit button.
     */
    public static Window editInStartCenter(ProfilingSession session) throws Exception {
        Window startCenter = openStartCenter();
        SessionListPanel sessions = find(startCenter, SessionListPanel.class);
        edt(() -> sessions.setSelectedItem(session));
        // The edit button opens the modal Session Settings dialog, so it is clicked later.
        later(() -> sessions.getEditButton().doClick());
        return window("Session Settings");
    }
}
