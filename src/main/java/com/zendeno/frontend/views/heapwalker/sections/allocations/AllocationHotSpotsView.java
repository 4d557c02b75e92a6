/*
 * A flat, cumulative hot-spot view of allocations in the heap walker's current set, built on
 * AllocationViewBase. filterByThreshold stores a threshold and rebuilds the tree. onCreateNode
 * then applies that threshold to the new model, expands each top-level hot spot and records the
 * largest value among them. createRequestMessage and createCallFilter read the owner's selected
 * methods and grouping filter. requestData asks the heap walker for paged objects only when the
 * cached set id differs from the current one.
 */
package com.zendeno.frontend.views.heapwalker.sections.allocations;

import com.app.ui.swing.treetable.CompositeTreeCellRenderer;
import com.app.ui.swing.treetable.TreeTable2;
import com.zendeno.core.comm.message.IdListMessage;
import com.zendeno.core.comm.message.Message;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.allocationviews.SelectedMethod;
import com.zendeno.frontend.calltree.CallNode;
import com.zendeno.frontend.calltree.CallTreeBuilder;
import com.zendeno.frontend.calltree.AbstractCallTreeView;
import com.zendeno.frontend.calltree.CallTreeModel;
import com.zendeno.frontend.calltree.ValueTreeRenderer;
import com.zendeno.frontend.heapwalker.CallFilter;
import com.zendeno.frontend.view.descriptions.AllocationHotSpotDetail;
import com.zendeno.frontend.allocations.view.AllocationsView;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class AllocationHotSpotsView extends AllocationViewBase
{
    private static final String VIEW_ID = "zendeno.views.heapwalker.allocations.hotspots";

    /**
     * Written by filterByThreshold and read by onCreateNode; it is 0 until a threshold is first
     * set.
     */
    private long threshold;

    public AllocationHotSpotsView(AllocationsView owner, HeapWalkerView heapWalker)
    {
        super(owner, heapWalker, "Heap walker - Allocation hot spots");
        initialize("Heap walker - Allocation hot spots");
    }

    public String getViewId()
    {
        return VIEW_ID;
    }

    protected int getNodeValue(CallNode modelNode, int id, int callTreeSetId)
    {
        // Returns 0 for every node, whereas AllocationTreeView asks the session for each value.
        return 0;
    }

    public boolean isFilterAllowed()
    {
        return false;
    }

    public boolean isCumulativeView()
    {
        return true;
    }

    protected boolean isFlatView()
    {
        return true;
    }

    protected String getTreeName()
    {
        return "Allocation Hot Spots";
    }

    protected boolean isHotSpotMode()
    {
        return true;
    }

    public void filterByThreshold(CallTreeNode root, long threshold)
    {
        // The threshold is stored before updateTree, because onCreateNode applies it to the model
        // that is built.
        this.threshold = threshold;
        updateTree(root);
    }

    public CompositeTreeCellRenderer createTableRenderer(TreeTable2 treeTable, TreeCellRenderer treeRenderer)
    {
        return new ValueTreeRenderer(treeTable, treeRenderer);
    }

    protected String getHotSpotLabel()
    {
        return "Allocation Hot Spots";
    }

    protected boolean supportsExpand()
    {
        return false;
    }

    protected AbstractCallTreeView.NodeComparator createNodeComparator()
    {
        return new AbstractCallTreeView.NodeComparator();
    }

    protected void onCreateNode(CallTreeModel model, CallTreeBuilder builder)
    {
        // The threshold from the last filterByThreshold call is applied to each freshly built
        // model.
        model.setThreshold(threshold);

        // Starting from 0, a root without children leaves a maximum of 0. Children with values
        // 120, 450 and 80 give 450.
        long maxValue = 0;
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
        for (int i = 0; i < root.getChildCount(); i++)
        {
            // Every child of the root must be a SelectedMethod, or the cast throws.
            SelectedMethod hotSpotNode = (SelectedMethod)root.getChildAt(i);
            hotSpotNode.setExpanded(true);
            maxValue = Math.max(maxValue, hotSpotNode.getEntry().getValue());
        }

        model.setMaxValue(maxValue);
    }

    public CallFilter createCallFilter()
    {
        AllocationsView owner = getOwner();
        return new AllocationHotSpotDetail(owner.getFilterValue(), owner.getSelectedMethods(), getOwner().isFilteredClassesMerged(),
                                      getHeapWalker());
    }

    public Message createRequestMessage()
    {
        List<Long> keys = new ArrayList<Long>();
        AllocationsView owner = getOwner();
        SelectedMethod[] selectedMethods = owner.getSelectedMethods();
        for (SelectedMethod method : selectedMethods)
        {
            // One record id is added per selected method, in selection order.
            keys.add(method.getRecord().getId());
        }

        // The message carries the current set id, the ids, the grouping filter's id and the
        // merged-classes flag.
        return new IdListMessage(getSetId(), keys, owner.getFilterValue().getId(), owner.isFilteredClassesMerged());
    }

    public void requestData(boolean newQuery)
    {
        // cachedSelectionSize holds the set id of the last loaded tree, or -1. The request is
        // skipped when it matches the current set, and the disabled controls are re-enabled in
        // updateTreeModel.
        if (cachedSelectionSize != getCurrentSetId())
        {
            AllocationsView owner = getOwner();
            owner.setControlsEnabled(false);
            HeapWalkerView heapWalker = owner.getView().getHeapWalker();
            heapWalker.requestObjectsPaged(heapWalker.getCurrentSet(), owner.getFilterValue().getId(),
                                           owner.isFilteredClassesMerged());
        }
    }
}
