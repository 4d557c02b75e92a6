package com.zendeno.frontend.window;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.TestHome;
import com.zendeno.frontend.actions2.AboutAction;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Help -> About shows the about dialog; the Window menu cycles through and lists the windows.
 */
class AboutAndWindowMenuTest {
    @BeforeAll
    static void home() {
        TestHome.init();
        FrontendApplication.initialize();
        FrontendApplication.loadSettings();
    }

    @Test
    void theAboutActionShowsTheAboutDialog() throws Exception {
        SessionWindow[] window = new SessionWindow[1];
        SwingUtilities.invokeAndWait(() -> window[0] = new SessionWindow());
        AboutAction about = new AboutAction(window[0].getFrame());
        // The dialog is modal, so it is opened later on the event thread.
        SwingUtilities.invokeLater(() -> about.actionPerformed(new ActionEvent(window[0].getFrame(), 0, null)));
        Window dialog = TestHome.waitForWindow(TestHome.titled("About ZendeNo"));
        assertNotNull(dialog);
        SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
        SwingUtilities.invokeAndWait(() -> window[0].dispose());
    }

    @Test
    void theWindowMenuCyclesOnlyWithTwoWindows() throws Exception {
        SessionWindow[] windows = new SessionWindow[2];
        SwingUtilities.invokeAndWait(() -> {
            windows[0] = new SessionWindow();
            windows[0].setActive(true);
        });
        WindowMenu menu = windows[0].getWindowMenu();
        // Other windows of this run may be open as well, so the state follows the registered windows.
        SwingUtilities.invokeAndWait(() -> assertEquals(WindowManager.getViews().size() > 1, item(menu, "Cycle To Next Window").isEnabled()));

        SwingUtilities.invokeAndWait(() -> {
            windows[1] = new SessionWindow();
            windows[1].setActive(true);
        });
        List<String> titles = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(item(menu, "Cycle To Next Window").isEnabled());
            assertTrue(item(menu, "Cycle To Previous Window").isEnabled());
            // Tiling needs floating views, which these windows do not have.
            assertFalse(item(menu, "Tile All Undocked Views").isEnabled());
            for (WindowBase view : WindowManager.getViews()) {
                titles.add(view.getBaseTitle());
            }
        });
        assertTrue(titles.stream().filter(t -> t.equals("ZendeNo 6.0.2")).count() >= 2, titles.toString());

        SwingUtilities.invokeAndWait(() -> {
            windows[1].setActive(false);
            assertEquals(WindowManager.getViews().size() > 1, item(menu, "Cycle To Next Window").isEnabled());
            windows[0].setActive(false);
            windows[0].dispose();
            windows[1].dispose();
        });
    }

    private static JMenuItem item(WindowMenu menu, String text) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            JMenuItem item = menu.getItem(i);
            if (item != null && text.equals(item.getText())) {
                return item;
            }
        }
        throw new AssertionError("no item " + text);
    }
}
