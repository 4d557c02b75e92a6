package com.zendeno.frontend.allocationviews;

import com.zendeno.frontend.calltree.CallTreeRenderer;

/**
 * Renders the nodes of an allocation tree: allocation spots with their icon and label, like the
 * nodes of a call tree.
 */
public class AllocationCellRenderer extends CallTreeRenderer
{
    private final AbstractTreeView view;

    public AllocationCellRenderer(AbstractTreeView view)
    {
        // Kept so users of the renderer can reach the view it belongs to.
        this.view = view;
    }

    public AbstractTreeView getView()
    {
        return view;
    }
}
