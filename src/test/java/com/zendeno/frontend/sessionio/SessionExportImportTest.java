package com.zendeno.frontend.sessionio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jidesoft.swing.CheckBoxList;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.TestHome;
import com.zendeno.frontend.config.JavaVmConfig;
import com.zendeno.frontend.heapwalker.HeapWalkerSteps;
import com.zendeno.frontend.sessiondialogs.SwingSteps;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings2.types.SessionType;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Sessions are exported into a settings file of their own with the export dialog and imported
 * from it with the import dialog (Session -> Export / Import Session Settings): the imported
 * session gets a new id and is saved in the settings file.
 */
class SessionExportImportTest {
    @BeforeAll
    static void home() {
        TestHome.init();
        FrontendApplication.initialize();
        FrontendApplication.loadSettings();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Component> T find(Container container, Class<T> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return (T) child;
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Shows a modal dialog without blocking the test and waits until it is on the screen. */
    private static void show(JDialog dialog) throws Exception {
        // Showing a modal dialog blocks the event that shows it, so it runs later.
        SwingUtilities.invokeLater(() -> dialog.setVisible(true));
        assertNotNull(TestHome.waitForWindow(window -> window == dialog), "dialog shown");
    }

    /** Checks the sessions of the dialog's list with the given names. */
    private static void check(JDialog dialog, String... names) throws Exception {
        // Read and changed on the event thread; a failed assertion comes back from invokeAndWait
        // as an InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> {
            CheckBoxList list = find(dialog.getContentPane(), CheckBoxList.class);
            assertNotNull(list, "session list");
            for (String name : names) {
                int index = -1;
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    // If names repeat, the last match is checked.
                    if (name.equals(((ProfilingSession) list.getModel().getElementAt(i)).getName())) {
                        index = i;
                    }
                }
                assertTrue(index >= 0, name + " listed");
                // Adds a check without clearing the ones before it.
                list.getCheckBoxListSelectionModel().addSelectionInterval(index, index);
            }
        });
    }

    /**
     * Presses OK (doOk) and closes the message that follows; returns the message text.
     */
    private static String okAndReadMessage(Runnable ok) throws Exception {
        // Windows already showing are recorded, so only a message opened by OK is taken.
        List<Window> before = new ArrayList<Window>();
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing()) {
                    before.add(window);
                }
            }
        });
        // OK shows a modal message, so it runs later.
        SwingUtilities.invokeLater(ok);
        Window message = TestHome.waitForWindow(window -> !before.contains(window)
            && window instanceof JDialog && find(((JDialog) window).getContentPane(), JOptionPane.class) != null);
        assertNotNull(message, "message after OK");
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            JOptionPane pane = find(((JDialog) message).getContentPane(), JOptionPane.class);
            text[0] = String.valueOf(pane.getMessage());
            // Disposing the message lets doOk continue.
            message.dispose();
        });
        return text[0];
    }

    @Test
    void exportedSessionsAreImportedWithNewIds() throws Exception {
        ApplicationContext context = ApplicationContext.getInstance();
        ProfilingSession session = new ProfilingSession();
        session.setDefaults();
        session.setName("Remote billing");
        session.setType(SessionType.REMOTE);
        session.setHost("127.0.0.1");
        session.setPort(8849);
        context.getSessions().add(session);
        ProfilingSession other = new ProfilingSession();
        other.setDefaults();
        other.setName("Not exported");
        // Left unchecked, so it must not be exported: the exported file holds one session.
        context.getSessions().add(other);
        context.save();

        // export: check the session, type the file name without extension, OK
        File exportFile = new File(TestHome.init(), "export/sessions.xml");
        exportFile.getParentFile().mkdirs();
        ExportDialog export = new ExportDialog(null);
        show(export);
        check(export, "Remote billing");
        SwingUtilities.invokeAndWait(() -> find(export.getContentPane(), JTextField.class)
            .setText(new File(exportFile.getParentFile(), "sessions").getPath()));
        String saved = okAndReadMessage(export::doOk);
        assertEquals("Saved 1 session to " + exportFile.getPath(), saved);
        assertTrue(exportFile.isFile());
        assertFalse(export.isVisible());

        // import: load the file as the import action does, check the session, OK
        ApplicationContext source = ApplicationContext.load(exportFile);
        assertEquals(1, source.getSessions().size());
        ProfilingSession loaded = source.getSessions().get(0);
        assertEquals("Remote billing", loaded.getName());
        assertEquals(SessionType.REMOTE, loaded.getType());
        assertEquals(8849, loaded.getPort());
        String oldId = loaded.getId();

        ImportDialog importDialog = new ImportDialog(null);
        // The import action passes the context read from the chosen file to the dialog this way.
        importDialog.setSource(source);
        show(importDialog);
        check(importDialog, "Remote billing");
        assertEquals("Sucessfully imported 1 session", okAndReadMessage(importDialog::doOk));
        // The loaded object itself gets a new id and is the one added to the sessions.
        assertNotEquals(oldId, loaded.getId());
        assertTrue(context.getSessions().contains(loaded));

        // saved in the settings file: a context read from it has both sessions
        ApplicationContext reread = ApplicationContext.load(TestHome.configFile());
        // The session under the old id stays.
        assertNotNull(reread.findSessionById(oldId));
        assertEquals("Remote billing", reread.findSessionById(loaded.getId()).getName());

        // The sessions are removed and saved again because later tests use the same settings file.
        context.getSessions().remove(loaded);
        context.getSessions().remove(session);
        context.getSessions().remove(other);
        context.save();
    }

    @Test
    void importingFromAnotherSettingsFileKeepsTheCurrentSettings() throws Exception {
        SessionWindow main = SwingSteps.closeStartCenterAtStart();
        ApplicationContext context = ApplicationContext.getInstance();
        // another settings file, as written by the program before the user added a JVM
        context.save();
        File otherFile = new File(TestHome.init(), "other/config.xml");
        otherFile.getParentFile().mkdirs();
        Files.copy(TestHome.configFile().toPath(), otherFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        JavaVmConfig jvm = new JavaVmConfig();
        jvm.setJavaHome(new File(TestHome.init(), "added-jdk").getPath());
        // Added only in memory: an import that took over the file's settings would drop it.
        context.getSettings().getJvmConfigurations().add(jvm);

        // Session -> Import Session Settings, choose the other file, then cancel the import
        JMenuItem item = SwingSteps.edt(() -> HeapWalkerSteps.menuItem(main.getJMenuBar(), "Session", "Import Session Settings"));
        assertTrue(SwingSteps.edt(item::isEnabled));
        // The menu item opens a modal file chooser, so it is clicked later.
        SwingSteps.later(item::doClick);
        SwingSteps.chooseFile("Choose Session Settings File To Import", otherFile);
        Window importDialog = TestHome.waitForWindow(window -> window instanceof ImportDialog);
        assertNotNull(importDialog, "import dialog shown");
        // Cancel closes the dialog and opens no window, so a plain press suffices.
        SwingSteps.press(importDialog, "Cancel");
        SwingSteps.waitUntilClosed(importDialog);

        assertTrue(context.getSettings().getJvmConfigurations().contains(jvm), "the user's JVM is kept");
        context.getSettings().getJvmConfigurations().remove(jvm);
        context.save();
    }

    @Test
    void aFileThatIsNoSettingsFileIsNotImported() throws Exception {
        File file = new File(TestHome.init(), "no-settings.xml");
        // This is well-formed XML but not a settings file, and loading it must throw.
        java.nio.file.Files.write(file.toPath(), "<sessions/>".getBytes("UTF-8"));
        assertThrows(Exception.class, () -> ApplicationContext.load(file));
    }
}
