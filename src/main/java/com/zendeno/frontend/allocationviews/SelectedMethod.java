package com.zendeno.frontend.allocationviews;

import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.frontend.calltree.CallNode;
import com.zendeno.frontend.calltree.CallTreeModel;

/**
 * A node of an allocation call tree or allocation hot spot tree: a method (or class, package...)
 * that allocated objects, with the allocated size as its value and the number of allocations as
 * its count. Selected nodes are what the heap walker shows the allocated objects of.
 */
public class SelectedMethod extends CallNode {

    public SelectedMethod(CallTreeNode.NodeValues values, CallTreeModel model) {
        super(values, model);
    }

    /** The root and nodes without a method cannot be shown in the heap walker. */
    public boolean isSelectable() {
        // Not selectable: the root (no parent), a node without values, or one whose id is 0.
        return getParent() != null && getEntry() != null && getEntry().getId() != 0;
    }

    /** The values this node was built from (its id identifies the allocation spot). */
    public CallTreeNode.NodeValues getRecord() {
        return getEntry();
    }

    /** Allocations made by this method itself, without those of the methods it called. */
    public int getInherentCount() {
        CallTreeNode.NodeValues entry = getEntry();
        if (entry == null) {
            return 0;
        }
        // Own count is the node's count minus its children's counts, e.g. 10 with children 4 and 3
        // gives 3.
        int count = entry.getCount();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CallNode) {
                CallTreeNode.NodeValues child = ((CallNode) getChildAt(i)).getEntry();
                if (child != null) {
                    count -= child.getCount();
                }
            }
        }
        // A negative difference, when the children count more than the node, is shown as 0.
        return Math.max(count, 0);
    }

    public void setExpanded(boolean expanded) {
        // The node stores the opposite flag, so the value is inverted.
        setCollapsed(!expanded);
    }

    public boolean isExpanded() {
        return !isCollapsed();
    }
}
