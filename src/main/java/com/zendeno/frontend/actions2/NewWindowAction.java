/*
 * Action that opens another application window. It lets the current frontend prepare first and
 * shows a wait cursor on it while openNewWindow runs.
 */
package com.zendeno.frontend.actions2;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendView;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class NewWindowAction extends AbstractAction {
    private static final Icon NEW_WINDOW_ICON = FrontendApplication.loadIcon("new_window_16.png");

    private FrontendView frontend;

    public NewWindowAction(FrontendView frontend) {
        this.frontend = frontend;
        putValue(NAME, "New Window");
        putValue(SMALL_ICON, NEW_WINDOW_ICON);
        putValue(SHORT_DESCRIPTION, "Open a new window and show ZendeNo's start center");
    }

    public void actionPerformed(ActionEvent e) {
        frontend.prepareForNewWindow();
        // The wait cursor is set before the call and reset to the default after it, so it is
        // visible only while openNewWindow runs on this thread.
        frontend.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        FrontendApplication.getInstance().openNewWindow();
        frontend.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
}
