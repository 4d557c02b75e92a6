/*
 * Label that behaves like a hyperlink once an Action is set: it is drawn in the link color, shows
 * a hand cursor, and a left click runs the action. While the left button is held down, the text
 * uses the pressed color. Both colors are static, so changing them affects every label that uses
 * them afterwards. An optional maximum height caps the reported preferred, minimum and maximum
 * sizes.
 */
package com.ui.widgets;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;

public class LinkLabel extends BaseLabel implements MouseListener {
    private static final Color LINK_COLOR = Color.blue,
        PRESSED_COLOR = Color.red;

    /**
     * Shared by all instances; a new value is used at the next press, release or action change,
     * not on labels already painted.
     */
    private static Color linkColor = LINK_COLOR, pressedColor = PRESSED_COLOR;
    private Action action;
    /**
     * Captured at construction so that clearing the action can restore the original text color.
     */
    private Color defaultForeground;
    /**
     * Zero, the default, or any negative value means no height limit.
     */
    private int maxHeight;

    public static void setLinkColor(Color c) {
        linkColor = c;
    }

    public static void setPressedColor(Color c) {
        pressedColor = c;
    }

    public LinkLabel(String text) {
        super(text);
        defaultForeground = getForeground();
    }

    public void setAction(Action a) {
        action = a;
        updateActionState();
    }

    public void setLinkAction(Action a) {
        setAction(a);
    }

    public Action getAction() {
        return action;
    }

    private void updateActionState() {
        boolean actionSet = action != null;
        setActionEnabled(actionSet);
        if(actionSet) {
            // Avoid registering the listener twice when the action is replaced.
            removeMouseListener(this);
            addMouseListener(this);
            setForeground(linkColor);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            removeMouseListener(this);
            setForeground(defaultForeground);
            setCursor(Cursor.getDefaultCursor());
        }
    }

    public void mousePressed(MouseEvent e) {
        // Only the left button changes the color; other buttons leave the label as it is.
        if((e.getModifiers() & MouseEvent.BUTTON1_MASK) == 0)
            return;
        setForeground(pressedColor);
    }

    public void mouseReleased(MouseEvent e) {
        if((e.getModifiers() & MouseEvent.BUTTON1_MASK) == 0)
            return;
        setForeground(linkColor);
    }

    public void mouseClicked(MouseEvent e) {
        if((e.getModifiers() & MouseEvent.BUTTON1_MASK) == 0)
            return;
        // A click does nothing if the action is disabled; the event has id 0 and a null command.
        if(action != null && action.isEnabled())
            action.actionPerformed(new ActionEvent(this, 0, null));
    }

    public void mouseExited(MouseEvent e) {}

    public void mouseEntered(MouseEvent e) {}

    public void setMaxHeight(int height) {
        maxHeight = height;
    }

    public Dimension getPreferredSize() {
        return clampHeight(super.getPreferredSize());
    }

    public Dimension getMinimumSize() {
        return clampHeight(super.getMinimumSize());
    }

    public Dimension getMaximumSize() {
        return clampHeight(super.getMaximumSize());
    }

    private Dimension clampHeight(Dimension dim) {
        // For example, with maxHeight 20, a preferred height of 40 is reported as 20; a height of
        // 15 is left unchanged.
        if(maxHeight > 0)
            dim.height = Math.min(dim.height, maxHeight);
        return dim;
    }
}
