/*
 * Popup menu section for a CumulatedOutgoingView table. It keeps the base menu and appends the
 * frontend's use action, followed by a separator.
 */
package com.zendeno.frontend.heapwalker.references2;

import com.app.ui.menu.MenuBuilder;

public class ReferencedTable extends TwoColumnTreeTable<CumulatedOutgoingView> {

    public ReferencedTable(CumulatedOutgoingView model) {
        super(model);
    }

    @Override
    protected void buildMenu(MenuBuilder menuBuilder) {
        super.buildMenu(menuBuilder);
        CumulatedOutgoingView referencedView = getModel();
        menuBuilder.createItemLast(referencedView.getFrontend().getUseAction(), MenuBuilder.PRIORITY_DEFAULT);
        menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_DEFAULT);
    }
}
