/*
 * Button that opens its popup menu directly below itself when pressed. A custom button model keeps
 * the button looking pressed while the menu is open and ignores releases and roll-offs until the
 * menu starts to close. At that point, a listener on the menu resets the pressed state and
 * restores the last requested rollover. The menu is wired in by every constructor, and setEnabled
 * uses it.
 */
package com.ui.widgets;

import com.ui.platform.Platform;

import java.awt.Rectangle;

import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class PopupMenuButton extends JButton {
    private JPopupMenu popupMenu;

    public PopupMenuButton(String text, JPopupMenu menu) {
        super(text);
        initPopupMenu(menu);
    }

    public PopupMenuButton(String text, Icon icon, JPopupMenu menu) {
        super(text, icon);
        initPopupMenu(menu);
    }

    public PopupMenuButton(Icon icon, JPopupMenu menu) {
        super(icon);
        initPopupMenu(menu);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        popupMenu.setEnabled(enabled);
    }

    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    private void initPopupMenu(JPopupMenu menu) {
        popupMenu = menu;
        setModel(new PopupButtonModel());
        if(Platform.isToolbarLook())
            putClientProperty("JButton.buttonType", "toolbar");
    }

    private class PopupButtonModel extends DefaultButtonModel {
        /**
         * Set only while the menu is closing, so the overridden setters pass changes through
         * during that window.
         */
        private boolean closing = false;
        /**
         * Remembers the last rollover request made while the menu was open, so that closing can
         * restore it.
         */
        private boolean savedRollover = false;

        private PopupButtonModel() {
            popupMenu.addPopupMenuListener(new PopupMenuListener() {
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    closing = true;
                    if(isPressed())
                        setPressed(false);
                    if(isRollover())
                        setRollover(savedRollover);
                    closing = false;
                }

                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                }

                public void popupMenuCanceled(PopupMenuEvent e) {
                }
            });
        }

        public void setPressed(boolean pressed) {
            if(pressed) {
                super.setPressed(pressed);
                Rectangle r = getBounds();
                // The menu is placed at the button's lower-left corner in parent coordinates, e.g.
                // bounds (10, 5, 80, 24) place it at (10, 29).
                popupMenu.show(getParent(), r.x, r.y + r.height);
            } else if(closing || !popupMenu.isVisible())
                super.setPressed(pressed);
        }

        public void setRollover(boolean rollover) {
            savedRollover = rollover;
            // A roll-off while the menu is visible is only recorded, so the button stays
            // highlighted until the menu closes.
            if(closing || rollover || !popupMenu.isVisible())
                super.setRollover(rollover);
        }
    }
}
