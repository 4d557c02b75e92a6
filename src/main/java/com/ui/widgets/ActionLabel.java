/*
 * Shows an Action as a link-style label. A left-button click runs the action, a press paints the
 * text in the pressed color, and a release paints it back in the normal color. A property-change
 * listener keeps the label's enabled state in step with the action until setEnabled is called
 * directly; syncEnabledWithAction restores that link. Every change of enabled state goes through
 * applyEnabled, which restyles the label and adds or removes the label as its own mouse listener.
 */
package com.ui.widgets;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

public class ActionLabel extends BaseLabel implements MouseListener {
    public static final Color LINK_COLOR = new Color(0, 77, 145);

    public static final Color PRESSED_COLOR = new Color(225, 9, 21);
    
    private Action action;
    
    /**
     * Set by a direct setEnabled call. While it is true, enabled changes on the action no longer
     * reach the label.
     */
    private boolean suppressActionSync;
    
    /**
     * Shared by every label. A changed color shows only on the next setForeground, at creation or
     * on a mouse release.
     */
    private static Color normalColor = LINK_COLOR;

    private static Color pressedColor = PRESSED_COLOR;

    public static void setNormalColor(Color color) {
        normalColor = color;
    }

    public static void setPressedColor(Color color) {
        pressedColor = color;
    }

    public ActionLabel(Action action) {
        this((String) action.getValue(Action.NAME), action);
    }

    public ActionLabel(String title, Action action) {
        super(title);

        this.action = action;
        
        initAppearance();
        listenToAction();
        
        applyEnabled(action.isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The flag is set first, so later enabled events from the action cannot undo the caller's
        // choice.
        suppressActionSync = true;
        applyEnabled(enabled);
    }
    
    public void syncEnabledWithAction() {
        suppressActionSync = false;
        applyEnabled(action.isEnabled());
    }
    
    public Action getAction() {
        return action;
    }

    private void initAppearance() {
        setLinkStyle(true);
        setForeground(normalColor);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
    
    private void listenToAction() {
        action.addPropertyChangeListener( new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("enabled") && !suppressActionSync) {
                    applyEnabled((Boolean) evt.getNewValue());
                }
            }
        });
    }
    
    private void applyEnabled(boolean enabled) {
        setLinkStyle(enabled);
        if (enabled) {
            // Removing the listener first keeps at most one registration, so enabling twice does
            // not make one click run the action twice.
            removeMouseListener(this);
            addMouseListener(this);
        } else {
            removeMouseListener(this);
        }
        // This calls the superclass directly, because the overridden setEnabled would set
        // suppressActionSync and cut the label off from the action.
        super.setEnabled(enabled);
    }
    
    public void mousePressed(MouseEvent event) {
        if ((event.getModifiers() & InputEvent.BUTTON1_MASK) == 0) return;
        setForeground(pressedColor);
        
    }
    
    public void mouseReleased(MouseEvent event) {
        if ((event.getModifiers() & InputEvent.BUTTON1_MASK) == 0) return;
        setForeground(normalColor);
    }
    
    public void mouseClicked(MouseEvent event) {
        if ((event.getModifiers() & InputEvent.BUTTON1_MASK) == 0) return;
        // The action's own enabled flag is checked again, because a directly enabled label can
        // still be clicked while its action is disabled.
        if (action != null && action.isEnabled()) {
            action.actionPerformed(new ActionEvent(this, 0, null));
        }
    }
    
    public void mouseExited(MouseEvent event) {
    }
    
    public void mouseEntered(MouseEvent event) {
    }
}
