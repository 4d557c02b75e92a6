package com.app.ui.swing;

import javax.swing.JMenu;

/**
 * A submenu of a popup or menu bar menu.
 */
public class SubMenu extends JMenu {
    public SubMenu(String text) {
        super(text);
    }
}
