/*
 * Keeps a static, ordered registry of the application's windows and carries out the Window menu
 * commands on it. register appends a window once and unregister removes it, and each then calls
 * updateWindowMenus. updateWindowMenus pushes enabled states for cycling, tiling, docking and
 * console closing into every registered window's menu. Tiling, stacking and docking act only on
 * ViewWindow entries, and console closing only on TerminalWindow entries.
 */
package com.zendeno.frontend.window;

import com.ui.widgets.BaseFrame;
import com.zendeno.frontend.terminal.TerminalWindow;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JComponent;

/**
 * This manager places and cycles the windows.
 */
public class WindowManager {
    private static final Dimension defaultSize = new Dimension(800, 600);
    private static LinkedList<WindowBase> views = new LinkedList<WindowBase>();
    /**
     * This is an unmodifiable view backed by views, so it reflects later registrations without
     * copying.
     */
    private static List<WindowBase> readOnlyViews = Collections.unmodifiableList(views);
    /**
     * While this flag is true, unregister returns without touching the list, so dockAll's iterator
     * is the only thing removing entries during its loop.
     */
    private static boolean suppressRemoval;

    private WindowManager() {
    }

    public static List<WindowBase> getViews() {
        return readOnlyViews;
    }

    public static void updateWindowMenus() {
        int tileableCount = countTileable();
        // Cycling needs two windows of any kind, tile and stack need two ViewWindows, and docking
        // needs one.
        boolean cycleEnabled = views.size() > 1;
        boolean tileEnabled = tileableCount > 1;
        boolean dockable = tileableCount > 0;
        boolean consoleCloseable = hasUnusedConsoles();
        for (WindowBase view : views) {
            view.getWindowMenu().updateEnabledState(cycleEnabled, tileEnabled, dockable, consoleCloseable);
        }
    }

    public static void register(WindowBase view) {
        if (views.contains(view)) {
            return;
        }
        views.addLast(view);
        updateWindowMenus();
    }

    public static void unregister(WindowBase view) {
        if (suppressRemoval) {
            return;
        }

        views.remove(view);

        updateWindowMenus();

        // The cascade is reset only once no remaining window has exactly the same class as the
        // removed one.
        for (WindowBase w : views) {
            if (w.getClass() == view.getClass()) {
                return;
            }
        }

        view.getCascade().reset();
    }

    public static void cycleWindow(boolean forward, WindowBase relativeTo) {
        ListIterator<WindowBase> iter = views.listIterator();
        // Leaves the iterator just past relativeTo, or at the end if it is not registered; in that
        // case forward wraps to the first window.
        while (iter.hasNext() && iter.next() != relativeTo) {
        }

        WindowBase target;
        if (forward) {
            if (iter.hasNext()) {
                target = iter.next();
            } else {
                target = views.getFirst();
            }
        } else {
            // Stepping back first returns relativeTo itself, so a second step is needed. For
            // example, in [A, B, C], starting from B yields A, while starting from A wraps to C.
            if (!iter.hasPrevious() || iter.previous() == null || !iter.hasPrevious()) {
                target = views.getLast();
            } else {
                target = iter.previous();
            }
        }

        bringToFront(target.getFrame());
    }

    public static void tileWindows() {
        ViewWindow.resetCommands();

        int count = countTileable();
        if (count == 0) {
            return;
        }

        // Picks a near-square grid: cols starts at floor(sqrt(n)), then cols and, if still needed,
        // rows grow by one. For example, 5 windows give 3 columns by 2 rows, and 7 give 3 by 3.
        int cols = (int) Math.sqrt(count);
        int rows = cols;
        if (rows * cols < count) {
            cols++;
            if (rows * cols < count) {
                rows++;
            }
        }

        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension dim = tk.getScreenSize();
        // The usable area is the screen size minus the insets of the screen holding the first
        // registered window.
        Insets insets = tk.getScreenInsets(views.get(0).getFrame().getGraphicsConfiguration());

        int width = (dim.width - insets.left - insets.right) / cols;
        int height = (dim.height - insets.top - insets.bottom) / rows;
        int left = insets.left;
        int top = insets.top;

        Iterator<WindowBase> iter = views.iterator();
        for (int y = 0; y < rows; y++) {
            // Cells past count stay empty, and the do-while skips non-ViewWindow entries. Because
            // count equals the number of ViewWindows, the iterator never runs out.
            for (int x = 0; x < cols && y * cols + x < count; x++) {
                WindowBase view;
                do {
                    view = iter.next();
                } while (!(view instanceof ViewWindow));
                view.setBounds(left, top, width, height);
                ((JComponent) view.getContentPane()).revalidate();
                // After the bounds change, a resize event with the view as its source is
                // dispatched to the frame.
                ComponentEvent ce = new ComponentEvent(((ViewWindow) view).getView(), ComponentEvent.COMPONENT_RESIZED);
                view.getFrame().dispatchEvent(ce);
                bringToFront(view.getFrame());
                left += width;
            }
            left = insets.left;
            top += height;
        }
    }

    public static void stackWindows() {
        ViewWindow.resetCommands();

        for (WindowBase view : views) {
            if (!(view instanceof ViewWindow)) {
                continue;
            }

            ((ViewWindow) view).getView().setPreferredSize(defaultSize);
            // The view was just given the 800x600 default preferred size, so pack sizes the window
            // around it before the default bounds are applied.
            view.pack();
            view.setBounds(view.getDefaultBounds(false));
            bringToFront(view.getFrame());
        }
    }

    public static void bringToFront(BaseFrame frame) {
        // An iconified frame is restored first, then raised.
        if ((frame.getExtendedState() & java.awt.Frame.ICONIFIED) != 0) {
            frame.setExtendedState(java.awt.Frame.NORMAL);
        }
        frame.toFront();
    }

    public static void dockAll() {
        ViewWindow.resetCommands();
        // Each docked view is removed here through the iterator, while the flag turns any
        // unregister call during the loop into a no-op.
        suppressRemoval = true;
        for (Iterator it = views.iterator(); it.hasNext();) {
            WindowBase view = (WindowBase) it.next();
            if (!(view instanceof ViewWindow)) {
                continue;
            }

            ((ViewWindow) view).getView().setUndocked(false);
            it.remove();
        }
        suppressRemoval = false;
    }

    public static void closeUnusedConsoles() {
        for (Iterator it = views.iterator(); it.hasNext();) {
            WindowBase view = (WindowBase) it.next();
            if (!(view instanceof TerminalWindow)) {
                continue;
            }

            TerminalWindow log = (TerminalWindow) view;
            // A console counts as unused when isInterruptDisabled() is true; it is removed from
            // the registry before being hidden and disposed.
            if (log.isInterruptDisabled()) {
                it.remove();
                log.setVisible(false);
                log.dispose();
            }
        }
    }

    private static boolean hasUnusedConsoles() {
        for (Iterator it = views.iterator(); it.hasNext();) {
            WindowBase view = (WindowBase) it.next();
            if (view instanceof TerminalWindow) {
                TerminalWindow log = (TerminalWindow) view;
                if (log.isInterruptDisabled()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int countTileable() {
        int count = 0;
        for (Iterator it = views.iterator(); it.hasNext();) {
            WindowBase view = (WindowBase) it.next();
            if (view instanceof ViewWindow) {
                count++;
            }
        }
        return count;
    }

}
