/*
 * Supplies the label and the numeric value of each allocation tree node by handing the node data
 * to the owning hot-spots view, which computes the difference-based text and number.
 */
package com.zendeno.frontend.allocationviews;

import com.app.ui.swing.treetable.TreeTable2;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.frontend.views.trees.calltree.CallTreeColumnModel;

import javax.swing.tree.TreeCellRenderer;

public class AllocationColumnModel extends CallTreeColumnModel {
    private AllocationHotSpotsView owner;

    public AllocationColumnModel(AllocationHotSpotsView owner, TreeTable2 otable, TreeCellRenderer cellRenderer) {
        super(owner, otable, cellRenderer);
        this.owner = owner;
    }

    /**
     * The text shown for a node comes from owner.formatDifference, so this model and the view
     * always render the same value.
     */
    @Override
    protected String getNodeLabel(CallTreeNode.NodeValues nodeData) {
        return owner.formatDifference(nodeData);
    }

    @Override
    protected long getNodeValue(CallTreeNode.NodeValues nodeData) {
        return owner.getDifferenceValue(nodeData);
    }
}
