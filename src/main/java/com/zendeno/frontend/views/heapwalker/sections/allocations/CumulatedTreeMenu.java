/*
 * A context menu for any AllocationViewBase: buildMenu adds the owner's use action and a separator
 * at low priority before the inherited call-tree items.
 */
package com.zendeno.frontend.views.heapwalker.sections.allocations;

import com.app.ui.menu.MenuBuilder;

public class CumulatedTreeMenu extends com.zendeno.frontend.calltree.CallTreeMenu
{
    private AllocationViewBase view;

    public CumulatedTreeMenu(AllocationViewBase view)
    {
        super(view, false);
        this.view = view;
        // initialize runs only after view is assigned, because buildMenu uses it.
        initialize();
    }

    protected void buildMenu(MenuBuilder menu)
    {
        // Relies on view, which the constructor assigns before initialize.
        menu.createItemLast(view.getOwner().getUseAction(), MenuBuilder.PRIORITY_LOW);
        menu.addSeparatorLast(MenuBuilder.PRIORITY_LOW);
        super.buildMenu(menu);
    }
}
