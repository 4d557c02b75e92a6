/*
 * Dialog that shows the bookmarks of the session's telemetry section view in a BookmarksPanel
 * under a label, with the dialog's save button hidden. The panel is created before createView, so
 * buildContent can place it, and its bookmarks are reloaded each time the dialog is shown.
 */
package com.zendeno.frontend;

import com.zendeno.frontend.view.trace.bookmark.BookmarksPanel;
import com.zendeno.frontend.ui.DialogUtil;
import com.zendeno.frontend.views.TelemetryView;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class EditBookmarksView extends DialogUtil
{
    private static final String VIEW_ID = "zendeno.views.editBookmarks";

    private BookmarksPanel bookmarksPanel;

    public EditBookmarksView(SessionWindow aFrontend) {
        super(aFrontend);

        bookmarksPanel = new BookmarksPanel(aFrontend.getMainPanel().findSectionView(TelemetryView.class));
        bookmarksPanel.update();

        // buildContent adds bookmarksPanel, so the panel has to exist before this call.
        createView();
        
        getSaveButton().setVisible(false);
    }

    @Override
    protected String getViewId() {
        return VIEW_ID;
    }

    @Override
    protected String getTitle() {
        return "Edit Bookmarks";
    }

    @Override
    protected JComponent buildContent() {
        // One growing column; the label row keeps its natural height and the panel row takes the
        // rest.
        JPanel mainPanel = new JPanel(new MigLayout("insets 0","[grow]","[][grow]"));

        mainPanel.add(new JLabel("Available bookmarks:"),"wrap");
        mainPanel.add(bookmarksPanel,"grow");

        return mainPanel;
    }

    @Override
    protected int getDefaultWidth() {
        return 500;
    }

    @Override
    protected int getDefaultHeight() {
        return 500;
    }

    @Override
    public void setViewVisible(boolean aFlag) {
        // Reloading before the superclass makes the dialog visible means it opens with the current
        // bookmarks; hiding skips the reload.
        if (aFlag) bookmarksPanel.reloadBookmarks();
        super.setViewVisible(aFlag);
    }
}
