package com.app.ui.swing;

import com.ui.widgets.ToolbarAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * An action whose buttons open a menu below them.
 */
public class PopupMenuAction extends ToolbarAction {
    private final JPopupMenu popupMenu;

    /**
     * The menu's items go into the popup; the offset moves the popup down from the button's bottom.
     */
    public PopupMenuAction(JMenu menu, int offset) {
        this.popupMenu = menu.getPopupMenu();
        this.offset = offset;
    }

    private final int offset;

    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source instanceof Component) {
            Component c = (Component) source;
            popupMenu.show(c, 0, c.getHeight() + offset);
        }
    }
}
