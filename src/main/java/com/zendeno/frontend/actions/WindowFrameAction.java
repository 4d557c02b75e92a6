package com.zendeno.frontend.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.terminal.TerminalWindow;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Brings the terminal window of the session's process to the front.
 */
public class WindowFrameAction extends ToolbarAction {
    private static final Icon terminalIcon = FrontendApplication.loadIcon("terminal_16.png");

    private SessionWindow frame;

    public WindowFrameAction(SessionWindow frame) {
        this.frame = frame;
        putValue(Action.NAME, "Show Terminal Window");
        putValue(Action.SMALL_ICON, terminalIcon);
        putValue(Action.SHORT_DESCRIPTION, "Show the terminal window of the profiled process");
        // Starts disabled until its owner enables it.
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent event) {
        // The window may have no terminal; then the click does nothing.
        TerminalWindow terminal = frame.getRemoteSyncDialog();
        if (terminal != null) {
            terminal.setActive(true);
        }
    }
}
