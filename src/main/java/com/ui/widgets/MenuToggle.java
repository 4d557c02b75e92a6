/*
 * Turns a JMenu into a toggle button that shows the menu's popup below itself while selected and
 * hides it when deselected. A popup listener clears the selection whenever the popup closes and
 * stamps the time. A mouse listener measures the gap between that close and the next press on the
 * button. If the press that closed the popup lands on this button, the toggle that follows would
 * reopen the menu; a gap under 80 ms cancels that, so the click only closes it.
 */
package com.ui.widgets;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class MenuToggle extends JToggleButton {
    private static final Icon MENU_ICON = Icons.loadIcon("menu_12.png"); 
    
    private JMenu menu;
    
    /**
     * Time of the last popup close. It is 0 until then, so the first press yields a very large
     * gap.
     */
    private long closedAt;
    
    private long sinceClosed;
    
    public MenuToggle(JMenu menu) {
        super();
        
        this.menu = menu;
        setText(menu.getText());
        setIcon(MENU_ICON);
        setHorizontalTextPosition(SwingConstants.LEFT);
        
        // Pinning minimum and maximum to the preferred size keeps layouts from stretching or
        // shrinking the button.
        Dimension size = getPreferredSize(); 
        setMinimumSize(size);
        setMaximumSize(size); 
        
        setFocusable(false);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                sinceClosed = System.currentTimeMillis() - closedAt;
            }
        });
        
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (isSelected()) {
                    // popup was closed just now, and this was the click that closed it?
                    if (sinceClosed < 80) {
                        setSelected(false);
                        return;
                    }
                    
                    Rectangle bounds = MenuToggle.this.getBounds();
                    // The coordinates are in the parent's space, which places the popup's top-left
                    // corner just under the button's bottom-left corner.
                    MenuToggle.this.menu.getPopupMenu().show(
                            MenuToggle.this.getParent(), bounds.x, bounds.y+bounds.height);
                } else {
                    MenuToggle.this.menu.setPopupMenuVisible(false);
                }
            }
        });
        
        menu.getPopupMenu().addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // deselect the toggle and remember when the popup was closed
                if (isSelected()) {
                    setSelected(false);
                    closedAt = System.currentTimeMillis();
                }
            }
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Keeps the menu's enabled state in step with the button.
        menu.setEnabled(enabled);
    }
    
    public JMenu getMenu() {
        return menu;
    }
}
