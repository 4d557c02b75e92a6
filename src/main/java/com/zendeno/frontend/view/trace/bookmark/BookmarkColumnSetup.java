/*
 * Builds the bookmark table's popup menu by keeping the inherited sort section and then appending
 * the panel's edit and add actions, followed by a separator, at the low-priority end of the menu.
 */
package com.zendeno.frontend.view.trace.bookmark;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.sortedtable.SortMenuSection;

public class BookmarkColumnSetup extends SortMenuSection {

    private BookmarksPanel panel;

    public BookmarkColumnSetup(BookmarksPanel panel) {
        super(panel);
        this.panel = panel;
        initialize();
    }

    @Override
    protected void buildMenu(MenuBuilder builder) {
        super.buildMenu(builder);
        builder.createItemLast(panel.getEditAction(), MenuBuilder.LOW);
        builder.createItemLast(panel.getAddAction(), MenuBuilder.LOW);
        builder.addSeparatorLast(MenuBuilder.LOW);
    }
}
