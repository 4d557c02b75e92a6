package com.zendeno.frontend.view.trace.bookmark.action;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.view.trace.bookmark.BookmarksPanel;
import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Edits the description, color and line style of the selected bookmark.
 */
public class EditBookmarkAction extends ToolbarAction {
    private final BookmarksPanel panel;

    public EditBookmarkAction(BookmarksPanel panel) {
        this.panel = panel;
        putValue(Action.NAME, "Edit Bookmark");
        putValue(Action.SHORT_DESCRIPTION, "Edit the selected bookmark");
        putValue(Action.SMALL_ICON, FrontendApplication.loadIcon("edit_16.png"));
        // Starts disabled; whoever holds this action has to enable it.
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        // The panel does all of the editing, on its own selected bookmark.
        panel.editSelectedBookmark();
    }
}
