/*
 * Shows a JOptionPane whose message is followed by a "Don't show this dialog again" check box,
 * blocks until the modal dialog closes, and turns the pane's value into an int result. Each show
 * replaces a static check box, so isDontShowAgainSelected reports the box of the latest dialog and
 * is read after the show call returns.
 */
package com.zendeno.integrations.launcher;

import java.awt.Component;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * JOptionPane clone that has a "Don't show this dialog again" check box on it.  If the dialog is displayed by a
 * call to one of the <code>showXxxDialog()</code> methods, isDontShowAgainSelected() can be used to determine the
 * state of the check box.
 */
public class OptionDialog extends JOptionPane
{
    /**
     * Null until the first dialog is shown, which isDontShowAgainSelected reports as unchecked.
     */
    private static JCheckBox dontShowAgainBox;

    public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType, Icon icon)
    {
        showOptionDialog(parentComponent, message, title, CLOSED_OPTION, messageType, icon, null, null);
    }

    public static int showOptionDialog(Component parentComponent, Object message, String title,
                                       int optionType, int messageType, Icon icon,
                                       Object[] options, Object initialValue)
    {
        Object[] content = new Object[] {message, createDontShowAgainBox()};

        JOptionPane op = new JOptionPane(content, messageType, optionType, icon, options, initialValue);

        op.setInitialValue(initialValue);

        // A non-window parent is replaced by its enclosing window so the dialog is owned by that
        // window; if none is found the component itself is kept.
        if (parentComponent != null && !(parentComponent instanceof Window))
        {
            Window ancestor = (Window) SwingUtilities.getAncestorOfClass(Window.class, parentComponent);
            if (ancestor != null)
            {
                parentComponent = ancestor;
            }
        }
        JDialog dialog = op.createDialog(parentComponent, title);

        dialog.setBackground(UIManager.getColor("control"));

        // Adds 11 pixels of empty space below the content on Mac only.
        if (ZendeNoLauncher.isMac())
        {
            ((JComponent) dialog.getContentPane()).setBorder(
                BorderFactory.createEmptyBorder(0, 0, 11, 0));
        }

        dialog.pack();

        op.selectInitialValue();
        dialog.setVisible(true);

        Object result = op.getValue();
        // Null means no choice was recorded, as when the window is closed, and is reported as
        // CLOSED_OPTION.
        if (result == null)
        {
            return CLOSED_OPTION;
        }

        // With default buttons the value is the Integer option code; with custom options the
        // matching index is returned, so options {"Save","Discard"} and result "Discard" give 1.
        if (options == null)
        {
            if (result instanceof Integer)
            {
                return ((Integer) result).intValue();
            }
            return CLOSED_OPTION;
        }
        for (int i = 0, n = options.length; i < n; i++)
        {
            if (options[i].equals(result))
            {
                return i;
            }
        }
        return CLOSED_OPTION;
    }

    public static boolean isDontShowAgainSelected()
    {
        return dontShowAgainBox != null && dontShowAgainBox.isSelected();
    }

    private static JCheckBox createDontShowAgainBox()
    {
        // A fresh unchecked box each call, so an earlier answer never carries over.
        dontShowAgainBox = new JCheckBox("Don't show this dialog again");
        dontShowAgainBox.setSelected(false);
        dontShowAgainBox.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        return dontShowAgainBox;
    }
}
