/*
 * Adds the owner's use action and a separator at low priority, then the inherited call-tree items.
 */
package com.zendeno.frontend.views.heapwalker.sections.allocations;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.views.calls.tree.CallTreeMenuBuilder;

public class AllocationTreeMenu extends CallTreeMenuBuilder
{
    public AllocationTreeMenu(AllocationTreeHandler handler)
    {
        super(handler);
    }

    protected void buildMenu(MenuBuilder menu)
    {
        // The cast holds because AllocationTreeHandler is built only with an AllocationTreeView.
        menu.createItemLast(((AllocationTreeView)getHandler().getTreeView()).getOwner().getUseAction(), MenuBuilder.PRIORITY_LOW);
        menu.addSeparatorLast(MenuBuilder.PRIORITY_LOW);
        super.buildMenu(menu);
    }
}
