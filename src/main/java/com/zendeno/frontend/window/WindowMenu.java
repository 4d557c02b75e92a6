/*
 * Builds the Window menu shown in each window: a fixed block of command items created once,
 * followed at popup time by one radio item per registered window. The constructor records how many
 * items the fixed block holds. Opening the popup appends a separator and the window list, and
 * closing it removes everything past that count. WindowManager pushes enabled states through
 * updateEnabledState, and every command runs through one shared actionPerformed.
 */
package com.zendeno.frontend.window;

import com.ui.widgets.ShortcutMenu;
import com.zendeno.frontend.FrontendApplication;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class WindowMenu extends ShortcutMenu {
    private WindowCommandAction cycleNextAction;
    private WindowCommandAction cyclePreviousAction;
    private WindowCommandAction tileAction;
    private WindowCommandAction stackAction;
    private WindowCommandAction showMainAction;
    private WindowCommandAction dockAction;
    private WindowCommandAction closeConsolesAction;

    private int baseItemCount;
    private JMenuItem placeholderItem;

    private WindowBase currentView;

    public WindowMenu(WindowBase currentView) {
        super("Window");
        // The owning window is the one marked in the window list and the starting point for
        // cycling and for showing the main window.
        this.currentView = currentView;

        cycleNextAction = new WindowCommandAction("Cycle To Next Window");
        cyclePreviousAction = new WindowCommandAction("Cycle To Previous Window");
        stackAction = new WindowCommandAction("Stack All Undocked Views");
        tileAction = new WindowCommandAction("Tile All Undocked Views");
        showMainAction = new WindowCommandAction("Show Main Window for This Session");
        dockAction = new WindowCommandAction("Dock All Floating Views");
        closeConsolesAction = new WindowCommandAction("Close Unused Console Windows");

        // This item stays hidden until setPlaceholderAction gives it an action; it takes the first
        // slot when the owning window is not a ViewWindow.
        placeholderItem = new JMenuItem();
        placeholderItem.setVisible(false);

        // Commands start disabled until WindowManager reports the real window counts.
        // showMainAction is never passed here, so it stays enabled.
        updateEnabledState(false, false, false, false);

        setMnemonic('W');

        if (currentView instanceof ViewWindow) {
            // For a ViewWindow, the first item is its view's own menu item, with the W shortcut.
            add(((ViewWindow) currentView).getView().getMenuItem()).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, menuShortcutMask));
        } else {
            add(this.placeholderItem);
        }

        add(dockAction);
        addSeparator();

        // The show-main command is added only for windows that have a parent view, which its
        // handler relies on.
        if (currentView.getParentView() != null) {
            add(showMainAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, menuShortcutMask));
            addSeparator();
        }

        add(cyclePreviousAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, menuShortcutMask));
        add(cycleNextAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, menuShortcutMask));
        add(tileAction);
        add(stackAction);
        addSeparator();
        add(closeConsolesAction);

        // The count is taken after every fixed item and separator, so removeWindowItems can strip
        // exactly what addWindowItems appended.
        baseItemCount = getPopupMenu().getComponentCount();

        getPopupMenu().addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                addWindowItems();
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                removeWindowItems();
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    public void setPlaceholderAction(AbstractAction placeholderAction) {
        this.placeholderItem.setAction(placeholderAction);
        // Setting the action also sets the E shortcut and makes the item visible.
        this.placeholderItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, menuShortcutMask));
        this.placeholderItem.setVisible(true);
    }

    public void updateEnabledState(boolean cycle, boolean tile, boolean dock, boolean close) {
        cycleNextAction.setEnabled(cycle);
        cyclePreviousAction.setEnabled(cycle);
        tileAction.setEnabled(tile);
        // Tile and stack share one flag.
        stackAction.setEnabled(tile);
        dockAction.setEnabled(dock);
        closeConsolesAction.setEnabled(close);
    }

    private void addWindowItems() {
        // This separator belongs to the dynamic tail and is removed along with the window items.
        addSeparator();
        for (WindowBase view : WindowManager.getViews()) {
            WindowSwitchAction wsa = new WindowSwitchAction(view);
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(wsa);
            item.setSelected(view == currentView);
            add(item);
        }
    }

    private void removeWindowItems() {
        JPopupMenu popupMenu = getPopupMenu();
        // Removing from the end keeps lower indices stable while the tail is cut back to
        // baseItemCount.
        for (int i = popupMenu.getComponentCount() - 1; i >= baseItemCount; i--) {
            popupMenu.remove(i);
        }
    }

    private class WindowSwitchAction extends AbstractAction {
        private WindowBase view;

        private WindowSwitchAction(WindowBase view) {
            super(view.getBaseTitle(), view.getDefaultIcon());
            this.view = view;
        }

        public void actionPerformed(ActionEvent e) {
            // Choosing a window restores it if it is iconified and raises it.
            WindowManager.bringToFront(view.getFrame());
        }
    }

    private class WindowCommandAction extends AbstractAction {
        private WindowCommandAction(String title) {
            // Every command gets the same 16x16 spacer icon.
            super(title, FrontendApplication.SPACER_16X16);
        }

        public void actionPerformed(ActionEvent e) {
            // Because the handler is shared, the command is identified by comparing this with each
            // stored action.
            if (this == cyclePreviousAction) {
                WindowManager.cycleWindow(false, currentView);
            } else if (this == cycleNextAction) {
                WindowManager.cycleWindow(true, currentView);
            } else if (this == tileAction) {
                WindowManager.tileWindows();
            } else if (this == stackAction) {
                WindowManager.stackWindows();
            } else if (this == showMainAction) {
                WindowManager.bringToFront(currentView.getParentView().getFrame());
            } else if (this == dockAction) {
                WindowManager.dockAll();
            } else if (this == closeConsolesAction) {
                WindowManager.closeUnusedConsoles();
            }
        }
    }

}
