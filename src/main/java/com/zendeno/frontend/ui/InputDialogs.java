/*
 * Shows a plain text input dialog with an edit icon, parented to the window that holds the given
 * component.
 */
package com.zendeno.frontend.ui;

import com.zendeno.frontend.FrontendApplication;
import com.ui.widgets.MessageDialogs;
import com.ui.platform.TextUtil;

import java.awt.Component;
import java.awt.Window;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class InputDialogs
{
    private static final Icon EDIT_ICON = FrontendApplication.loadIcon("edit_32.png");

    public static String showInputDialog(Component parentComponent, String title, String hint, String predefined)
    {
        // A parent that is not a window is replaced by its nearest Window ancestor, which is null
        // when it has none.
        if(!(parentComponent instanceof Window)) {
            parentComponent = SwingUtilities.getAncestorOfClass(Window.class, parentComponent);
        }

        // The hint is padded with spaces using 90 minus its length, which widens the message area;
        // the result is cast to String.
        return (String) MessageDialogs.showInputDialog(parentComponent, hint + TextUtil.pad(" ", 90 - hint.length()), title, JOptionPane.PLAIN_MESSAGE, EDIT_ICON, null, predefined);
    }
}
