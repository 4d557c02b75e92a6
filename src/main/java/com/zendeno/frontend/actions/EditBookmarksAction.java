package com.zendeno.frontend.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;

import java.awt.event.ActionEvent;

/**
 * An action for editing the bookmarks.
 */
public class EditBookmarksAction extends ToolbarAction {

    private SessionWindow owner;

    public EditBookmarksAction(SessionWindow owner) {
        this.owner = owner;

        putValue(NAME, "Edit Bookmarks");
        putValue(SMALL_ICON, FrontendApplication.defaultActionIcon);
        putValue(SHORT_DESCRIPTION, "Edit bookmarks");

        // Starts disabled; the session controller enables it once a session is connected.
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent event) {
        owner.showTriggerDialog();
    }
}
