package com.zendeno.frontend.allocationviews;

import com.common.swing.widgets.treetable.TreeTable;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.frontend.views.trees.calltree.CallTreeColumnModel;

import javax.swing.tree.TreeCellRenderer;

/**
 * Column model that gets node labels and values from the owning AllocationTree.
 */
public class AllocationColumnModel extends CallTreeColumnModel {
    private AllocationTree owner;

    public AllocationColumnModel(AllocationTree owner, TreeTable otable, TreeCellRenderer cellRenderer) {
        super(owner, otable, cellRenderer);
        this.owner = owner;
    }

    @Override
    protected String getNodeLabel(CallTreeNode.NodeValues nodeData) {
        return owner.labelFor(nodeData);
    }

    @Override
    protected long getNodeValue(CallTreeNode.NodeValues nodeData) {
        return owner.valueFor(nodeData);
    }
}
