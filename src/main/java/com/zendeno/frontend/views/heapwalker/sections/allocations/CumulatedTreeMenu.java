package com.zendeno.frontend.views.heapwalker.sections.allocations;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.views.calls.tree.CallTreeMenu;

/**
 * Call tree menu that puts the owner's export action first, followed by a separator, ahead of the
 * inherited items.
 */
public class CumulatedTreeMenu extends CallTreeMenu
{
    private AllocationViewBase view;

    public CumulatedTreeMenu(AllocationViewBase view)
    {
        super(view, false);
        this.view = view;
        // initMenu runs only after view is assigned, because buildMenu uses it.
        initMenu();
    }

    protected void buildMenu(MenuBuilder menu)
    {
        menu.createItemLast(view.getOwner().getExportAction(), MenuBuilder.PRIORITY_LOW);
        menu.addSeparatorLast(MenuBuilder.PRIORITY_LOW);
        super.buildMenu(menu);
    }
}
