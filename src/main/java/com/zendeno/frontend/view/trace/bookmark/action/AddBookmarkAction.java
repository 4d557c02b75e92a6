package com.zendeno.frontend.view.trace.bookmark.action;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.view.trace.bookmark.BookmarksPanel;
import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Adds a bookmark at the current time of the session (the session window's add bookmark action).
 */
public class AddBookmarkAction extends ToolbarAction {
    /**
     * Bookmarks are added through the panel's model, and the panel is then reloaded.
     */
    private final BookmarksPanel panel;

    public AddBookmarkAction(BookmarksPanel panel) {
        this.panel = panel;
        putValue(Action.NAME, "Add Bookmark");
        putValue(Action.SHORT_DESCRIPTION, "Add a bookmark at the current time");
        putValue(Action.SMALL_ICON, FrontendApplication.loadIcon("bookmark_add_16.png"));
    }

    public void actionPerformed(ActionEvent e) {
        // Delegates to the model's own add action with the same event. Reloading comes after it,
        // so the panel's list then shows the new bookmark.
        panel.getModel().getAddBookmarkAction().actionPerformed(e);
        panel.reloadBookmarks();
    }
}
