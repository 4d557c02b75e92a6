/*
 * A call-tree handler for AllocationTreeView whose only change is the menu: createMenuBuilder
 * returns an AllocationTreeMenu.
 */
package com.zendeno.frontend.views.heapwalker.sections.allocations;

import com.zendeno.frontend.ui.views.modes.ViewMenuBuilder;
import com.zendeno.frontend.calltree.CallTreeHandler;

import javax.swing.JTree;

public class AllocationTreeHandler extends CallTreeHandler
{
    public AllocationTreeHandler(AllocationTreeView treeView, JTree tree)
    {
        super(treeView, tree);
    }

    protected ViewMenuBuilder createMenuBuilder()
    {
        return new AllocationTreeMenu(this);
    }
}
