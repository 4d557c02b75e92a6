/*
 * Both add overloads let the superclass add the item first and then clear its tooltip, so items
 * built from an Action lose any tooltip they were given.
 */
package com.ui.widgets;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * PopupMenu that removes tooltips from added JMenuItems
 */
public class NoTooltipPopupMenu extends JPopupMenu {
    public NoTooltipPopupMenu() {
        super();
    }
    
    @Override
    public JMenuItem add(JMenuItem item) {
        super.add(item);
        item.setToolTipText(null);
        return item;
    }
    
    @Override
    public JMenuItem add(Action a) {
        JMenuItem item = super.add(a);
        item.setToolTipText(null);
        return item;
    }
}
