package com.zendeno.frontend.sessiondialogs;

import static com.zendeno.frontend.sessiondialogs.SwingSteps.addFilter;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.edt;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.press;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.pressLater;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.window;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.TestHome;
import com.zendeno.frontend.filters.Filter;
import com.zendeno.frontend.views.LiveSession;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/**
 * The session settings of the session that runs in the main window (a class of its own: the
 * program starts once per test JVM).
 */
class LiveSessionSettingsTest {
    /**
     * The user edits the filters of the session that runs in the window (Session Settings of the
     * window), confirms and declines to apply them now: the session holds the new filter.
     */
    @Test
    void theFilterOfTheLiveSessionIsKept() throws Exception {
        SessionWindow main = LiveSession.start();
        // Run later, because the dialog is modal and would block the test thread.
        SwingSteps.later(() -> main.getSessionSettingsAction().actionPerformed(new ActionEvent(main.getFrame(), 0, null)));
        Window dialog = window("Session Settings");
        press(dialog, "Filter");
        addFilter(dialog, "Add exclusive filter", "com.example.live");
        pressLater(dialog, "OK");
        // The filters are read only once the dialog has closed and applied them.
        SwingSteps.waitUntilClosed(dialog);

        List<Filter> filters = main.getSession().getFilters().getFilters();
        // The new filter is expected last in the list.
        assertEquals("com.example.live", filters.get(filters.size() - 1).getPattern());
        // The question to apply the settings now (or the note that they apply on the next start)
        // is answered with its last choice, so the session is not restarted.
        Window message = TestHome.waitForWindow(w -> SwingSteps.search(w, JOptionPane.class, p -> true) != null);
        JOptionPane pane = edt(() -> SwingSteps.search(message, JOptionPane.class, p -> true));
        // Setting the pane's value closes the dialog that shows it; a pane with no options of its
        // own, a plain note, takes OK instead.
        edt(() -> pane.setValue(pane.getOptions() == null ? Integer.valueOf(JOptionPane.OK_OPTION) : pane.getOptions()[pane.getOptions().length - 1]));
        SwingSteps.waitUntilClosed(message);
    }
}
