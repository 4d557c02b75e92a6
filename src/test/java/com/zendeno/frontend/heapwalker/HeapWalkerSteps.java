package com.zendeno.frontend.heapwalker;

import static com.zendeno.frontend.sessiondialogs.SwingSteps.edt;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.find;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.later;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.search;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.TestHome;
import com.zendeno.frontend.memory.views.HeapViewPanel;
import com.zendeno.frontend.sessiondialogs.SwingSteps;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * What a user does in the heap walker tests: start the program as a new user would (the main
 * window opens once the licence is accepted), open an HPROF dump through Session / Open Snapshot,
 * confirm the HPROF options and wait until the heap walker shows the classes of the dump.
 */
public final class HeapWalkerSteps {
    private static SessionWindow window;

    private HeapWalkerSteps() {
    }

    /**
     * The main window of the program, started once per test run. No licence key is made: the start
     * goes on where accepting a key goes on.
     */
    public static synchronized SessionWindow mainWindow() throws Exception {
        if (window == null) {
            SwingSteps.startProgram();
            // Another test of this run may have opened the main window already.
            window = FrontendApplication.getInstance().getMainWindow();
            // When the window already exists, startApplication is not run a second time.
            if (window != null) {
                return window;
            }
            // Marking setup as done skips the first-run setup, so the start goes straight on.
            ApplicationContext.getInstance().getSettings().setSetupHasRun(true);
            ApplicationContext.getInstance().startApplication();
            window = FrontendApplication.getInstance().getMainWindow();
            Window startCenter = TestHome.waitForWindow(TestHome.titled("ZendeNo Start Center"));
            // waitForWindow may return null; the start center is only hidden when it appeared.
            if (startCenter != null) {
                edt(() -> startCenter.setVisible(false));
            }
        }
        return window;
    }

    /**
     * Session / Open Snapshot, the file chosen in the file chooser, the HPROF options confirmed with
     * OK; returns once the heap walker shows the classes of the dump.
     */
    public static HeapWalkerView openHprof(File hprof) throws Exception {
        SessionWindow main = mainWindow();
        JMenuItem open = edt(() -> menuItem(main.getJMenuBar(), "Session", "Open Snapshot"));
        // The click is queued rather than awaited, because the action opens the modal file chooser
        // that chooseFile then drives.
        later(open::doClick);
        SwingSteps.chooseFile("Open snapshot", hprof);
        Window options = SwingSteps.window("HPROF options");
        press(options, "OK");
        HeapWalkerView heapWalker = heapWalker();
        // The classes view alone may show before the dump is read. A row of the fixture's Leaf
        // class shows that the classes were loaded.
        waitForView(heapWalker, "classes");
        waitForRow(heapWalker, HprofFixture.Leaf.class.getName());
        return heapWalker;
    }

    public static HeapWalkerView heapWalker() throws Exception {
        SessionWindow main = mainWindow();
        // The type is fully qualified because the section view class and the imported heap walker
        // share a simple name.
        return edt(() -> ((com.zendeno.frontend.views.HeapWalkerView) main.getMainPanel()
            .findSectionView(com.zendeno.frontend.views.HeapWalkerView.class)).getHeapWalker());
    }

    /**
     * Waits until the heap walker shows the view with the given key (classes, allocations,
     * biggestObjects, references, data, chrono) and has an object set.
     */
    public static void waitForView(HeapWalkerView heapWalker, String key) throws Exception {
        HeapViewPanel panel = heapWalker.getViewPanel();
        // The panel is fetched once. The check itself runs on the event thread through call.
        waitUntil("the view " + key + " is shown", () -> call(() ->
            heapWalker.getCurrentSet() != null && key.equals(panel.getCurrentViewKey()) && panel.isShowing()));
    }

    /**
     * The showing table of the heap walker (or of another view) with a row whose first cell contains
     * the text, and that row; waits until there is one.
     */
    public static TableRow waitForRow(Component heapWalker, String text) throws Exception {
        AtomicReference<TableRow> found = new AtomicReference<TableRow>();
        waitUntil("a row with " + text + " is shown", () -> call(() -> {
            // The latest successful search result is kept so it can be returned after the wait.
            found.set(searchRow(heapWalker, text));
            return found.get() != null;
        }));
        return found.get();
    }

    private static TableRow searchRow(Component component, String text) {
        // Only showing tables are searched, and any column may match. The search goes depth-first,
        // so the first match in component order is returned.
        if (component instanceof JTable && component.isShowing()) {
            JTable table = (JTable) component;
            for (int row = 0; row < table.getRowCount(); row++) {
                for (int column = 0; column < table.getColumnCount(); column++) {
                    Object value = table.getValueAt(row, column);
                    if (value != null && String.valueOf(value).contains(text)) {
                        return new TableRow(table, row);
                    }
                }
            }
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                TableRow found = searchRow(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A row of a table. */
    public static final class TableRow {
        public final JTable table;
        public final int row;

        TableRow(JTable table, int row) {
            this.table = table;
            this.row = row;
        }

        /** The text of the row's cells, separated by " | ". */
        public String text() {
            StringBuilder b = new StringBuilder();
            for (int column = 0; column < table.getColumnCount(); column++) {
                // A null cell is appended as "null".
                b.append(column == 0 ? "" : " | ").append(table.getValueAt(row, column));
            }
            return b.toString();
        }

        /**
         * Opens the context menu of the row as a right click does and chooses the item with the
         * text; the item runs later, since it may open a window.
         */
        public void choose(String itemText) throws Exception {
            // The click point is the top-left of the row's first cell, including its spacing.
            JMenuItem item = contextMenuItem(table, table.getCellRect(row, 0, true).getLocation(), itemText);
            later(item::doClick);
        }

        /** Selects the row as a click does. */
        public void select() throws Exception {
            // This replaces any existing selection with this single row.
            edt(() -> table.getSelectionModel().setSelectionInterval(row, row));
        }
    }

    /**
     * Right-clicks the component at the point and returns the first item with the text of the context menu
     * that opens; the menu is closed again.
     */
    public static JMenuItem contextMenuItem(Component component, Point point, String itemText) throws Exception {
        edt(() -> {
            // Both press and release carry the popup-trigger flag, because platforms differ in
            // which of the two opens a context menu. The +5 offset moves the click from the cell's
            // top-left corner to inside the cell.
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                component.dispatchEvent(new MouseEvent(component, id, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
                    point.x + 5, point.y + 5, 1, true, MouseEvent.BUTTON3));
            }
        });
        JPopupMenu menu = null;
        // This polls for up to 100 × 50 ms, about five seconds, for a visible popup in any window.
        // The first one found is used.
        for (int i = 0; i < 100 && menu == null; i++) {
            menu = edt(() -> {
                for (Window window : Window.getWindows()) {
                    JPopupMenu shown = search(window, JPopupMenu.class, m -> m.isVisible());
                    if (shown != null) {
                        return shown;
                    }
                }
                return null;
            });
            if (menu == null) {
                Thread.sleep(50);
            }
        }
        if (menu == null) {
            throw new AssertionError("no context menu opened");
        }
        // This is an effectively final copy so the lambda below can use the menu.
        JPopupMenu shownMenu = menu;
        return edt(() -> {
            JMenuItem found = null;
            for (Component c : shownMenu.getComponents()) {
                if (found == null && c instanceof JMenuItem && itemText.equals(((JMenuItem) c).getText())) {
                    found = (JMenuItem) c;
                }
            }
            // The menu is hidden before the missing-item check, so a failed lookup does not leave
            // a popup open. The returned item is clicked after the menu has closed.
            shownMenu.setVisible(false);
            if (found == null) {
                throw new AssertionError("no item " + itemText + " in the context menu");
            }
            return found;
        });
    }

    public static JMenuItem menuItem(JMenuBar bar, String menuText, String itemText) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(i);
            if (menu != null && menuText.equals(menu.getText())) {
                for (Component c : menu.getMenuComponents()) {
                    // Items match by prefix, and the first matching item of the menu wins.
                    if (c instanceof JMenuItem && ((JMenuItem) c).getText() != null && ((JMenuItem) c).getText().startsWith(itemText)) {
                        return (JMenuItem) c;
                    }
                }
            }
        }
        throw new AssertionError("no menu item " + menuText + " / " + itemText);
    }

    /**
     * Any exception from the condition counts as false, so waitUntil keeps polling while the
     * components are still being built.
     */
    public static boolean call(Callable<Boolean> condition) {
        try {
            return edt(condition);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Waits up to thirty seconds, since reading a heap dump runs in the background.
     */
    public static void waitUntil(String what, BooleanSupplier condition) throws Exception {
        // The deadline is 30000 ms and the condition is checked every 100 ms, so about 300 checks.
        // It is checked at least once whenever the loop is entered.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting until " + what);
    }

    public static void press(Component root, String text) throws Exception {
        // Markup is stripped before comparing, so a label "<html><b>OK</b></html>" matches "OK".
        AbstractButton button = find(root, AbstractButton.class,
            b -> b.getText() != null && b.getText().replaceAll("<[^>]*>", "").trim().equals(text));
        edt(() -> button.doClick());
    }

    /**
     * Presses the tool bar button (an icon without text) with the tool tip.
     */
    public static void pressIcon(Component root, String toolTip) throws Exception {
        AbstractButton button = enabledIcon(root, toolTip);
        edt(() -> button.doClick());
    }

    /**
     * Presses the tool bar button with the tool tip, whose action opens a modal window.
     */
    public static void pressIconLater(Component root, String toolTip) throws Exception {
        AbstractButton button = enabledIcon(root, toolTip);
        later(button::doClick);
    }

    private static AbstractButton enabledIcon(Component root, String toolTip) throws Exception {
        AbstractButton button = find(root, AbstractButton.class, b -> toolTip.equals(b.getToolTipText()));
        // A disabled button's doClick fires no action, so this fails with a clear message instead
        // of a later timeout.
        if (!edt(button::isEnabled)) {
            throw new AssertionError("the button \"" + toolTip + "\" is disabled");
        }
        return button;
    }

    /**
     * Presses a button whose action opens a modal window.
     */
    public static void pressLater(Component root, String text) throws Exception {
        AbstractButton button = find(root, AbstractButton.class,
            b -> b.getText() != null && b.getText().replaceAll("<[^>]*>", "").trim().equals(text));
        later(button::doClick);
    }
}
