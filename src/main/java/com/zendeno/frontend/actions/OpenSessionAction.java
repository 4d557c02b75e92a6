/*
 * Hands off to the owning session window, which shows its startup dialog when the action fires.
 * The action keeps no state besides that owner.
 */
package com.zendeno.frontend.actions;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that opens a profiling session.
 */
public class OpenSessionAction extends AbstractAction {

    private SessionWindow owner;

    public OpenSessionAction(SessionWindow owner) {
        this.owner = owner;

        putValue(NAME, "Open Session");
        putValue(SMALL_ICON, FrontendApplication.defaultActionIcon);
        putValue(SHORT_DESCRIPTION, "Open a profiling session");
    }

    public void actionPerformed(ActionEvent event) {
        // Nothing in this class disables the action, so it can fire at any time.
        owner.showStartupDialog();
    }
}
