/*
 * Sort menu section that adds the model's holders table and referenced table as menu items after
 * the inherited entries, followed by a separator.
 */
package com.zendeno.frontend.heapwalker.references2;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.sortedtable.SortMenuSection;

public class TwoColumnTreeTable<V extends ReferenceView> extends SortMenuSection {
    private V model;

    public TwoColumnTreeTable(V model) {
        super(model);
        // The field is set before initialize() so that any code running from there can use
        // getModel().
        this.model = model;
        initialize();
    }

    protected V getModel() {
        return model;
    }

    @Override
    protected void buildMenu(final MenuBuilder menuBuilder) {
        super.buildMenu(menuBuilder);
        // Both items and the separator are added last at medium priority, so they keep this order
        // after the sort entries.
        menuBuilder.createItemLast(model.getHoldersTable(), MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.createItemLast(model.getReferencedTable(), MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
    }
}
