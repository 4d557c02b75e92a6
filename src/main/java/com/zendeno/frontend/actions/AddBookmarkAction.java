/*
 * Adds an interactive bookmark to the section panel at the panel's current timestamp. The
 * constructor fills the Swing action properties and leaves the action disabled, so other code must
 * enable it before a click reaches actionPerformed.
 */
package com.zendeno.frontend.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.core.heapdump.EdgeStyle;
import com.zendeno.core.heapdump.BookmarkType;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.SectionPanel;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class AddBookmarkAction extends ToolbarAction {

    private static final Icon bookmarkSmallIcon = FrontendApplication.loadIcon("bookmark_add_16.png");
    private static final Icon bookmarkLargeIcon = FrontendApplication.loadIcon("bookmark_add_24.png");

    private SessionWindow frame;

    public AddBookmarkAction(SessionWindow frame) {
        this.frame = frame;

        putValue(Action.NAME, "Add Bookmark");
        // The toolbar text is a two-element array rather than one string; other actions in this
        // package put either form under the same key.
        putValue("toolbarText", new String[]{"Add", "Bookmark"});
        putValue(Action.SMALL_ICON, bookmarkSmallIcon);
        putValue("largeIcon", bookmarkLargeIcon);
        putValue(Action.SHORT_DESCRIPTION, "Add a bookmark at the current time that is show in all graphs with a time axis");

        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        SectionPanel sectionPanel = frame.getSectionPanel();
        // The timestamp is read when the button is clicked, so the bookmark marks that moment
        // rather than the time the action was built.
        EdgeStyle bookmark = new EdgeStyle(BookmarkType.INTERACTIVE, sectionPanel.getTimestamp());
        sectionPanel.addEntry(bookmark, frame.getSectionPanel());
    }

}
