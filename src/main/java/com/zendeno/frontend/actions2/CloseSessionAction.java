package com.zendeno.frontend.actions2;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;

import java.awt.event.ActionEvent;

/**
 * Closes the session or snapshot of the window; the window itself stays open.
 */
public class CloseSessionAction extends ToolbarAction {
    private SessionWindow frontend;

    public CloseSessionAction(SessionWindow frontend) {
        this.frontend = frontend;
        putValue(NAME, "Close Session");
        putValue(SMALL_ICON, FrontendApplication.SPACER_16X16);
        putValue(SHORT_DESCRIPTION, "Close the current session or snapshot");
        // Disabled at first, as there is no session or snapshot to close yet.
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        frontend.closeCurrentSession();
    }
}
