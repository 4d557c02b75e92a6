/*
 * Popup menu section for a CumulatedReferencesView table. It keeps the base menu and then appends
 * the reference-holders and referenced-objects actions, followed by a separator.
 */
package com.zendeno.frontend.heapwalker.references2;

import com.app.ui.menu.MenuBuilder;

public class HoldersTable extends TwoColumnTreeTable<CumulatedReferencesView> {

    public HoldersTable(CumulatedReferencesView model) {
        super(model);
    }

    @Override
    protected void buildMenu(MenuBuilder menuBuilder) {
        super.buildMenu(menuBuilder);
        CumulatedReferencesView referencesView = getModel();
        menuBuilder.createItemLast(referencesView.getReferenceHoldersAction(), MenuBuilder.PRIORITY_DEFAULT);
        menuBuilder.createItemLast(referencesView.getReferencedObjectsAction(), MenuBuilder.PRIORITY_DEFAULT);
        menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_DEFAULT);
    }
}
