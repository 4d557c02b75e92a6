/*
 * An allocation call tree for the heap walker's current set, in plain or cumulated form according
 * to the cumulated flag. requestData asks the heap walker for instances, using node limits, the
 * call tree and the selected node states, and skips the request while the cached set id matches.
 * setCumulated clears that cache so the next request reloads. createRequestMessage turns each
 * selected method into a path selection, and getNodeValue asks the session for a node's value by
 * its path. Tree selection reaches the owner through updateSelection, which runs again after a
 * mode change.
 */
package com.zendeno.frontend.views.heapwalker.sections.allocations;

import com.zendeno.core.comm.message.FilterBatchPacket;
import com.zendeno.core.comm.message.Message;
import com.zendeno.core.comm.message.SelectionMessage;
import com.zendeno.frontend.ui.view.treemap.ViewMode;
import com.zendeno.frontend.views.common.view.ViewConfig;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.allocationviews.SelectedMethod;
import com.zendeno.frontend.calltree.CallNode;
import com.zendeno.frontend.calltree.CallTreeHandler;
import com.zendeno.frontend.heapwalker.CallFilter;
import com.zendeno.frontend.allocations.view.AllocationsView;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTree;

public class AllocationTreeView extends AllocationViewBase
{
    private static final String VIEW_ID = "zendeno.views.heapwalker.allocations.tree";
    /**
     * Controls the count column, the labels and the cumulated flag sent with each selection entry.
     */
    private boolean cumulated;

    public AllocationTreeView(AllocationsView owner, HeapWalkerView heapWalker, boolean cumulated)
    {
        super(owner, heapWalker, "Heap walker - Allocations");
        this.cumulated = cumulated;
        // Built once the flag is set, which the columns depend on.
        initialize("Heap walker - Allocations");
    }

    public String toString()
    {
        return cumulated? "Cumulated allocation tree " : "Allocation tree ";
    }

    public String getViewId()
    {
        return VIEW_ID;
    }

    protected boolean isFlatView()
    {
        return false;
    }

    protected String getTreeName()
    {
        return cumulated? "Cumulated Allocation Tree" : "Allocation Tree";
    }

    protected boolean isHotSpotMode()
    {
        return false;
    }

    protected int getNodeValue(CallNode modelNode, int id, int callTreeSetId)
    {
        // The packet holds the path from the root to modelNode, the call tree set id and the node
        // id; the value comes back from the session call.
        FilterBatchPacket packet = new FilterBatchPacket(getPathToNode(modelNode, getSelectedPathForSearch()), callTreeSetId, id);
        return getHeapWalker().getSession().expandHeapAllocationNode(packet);
    }

    public CallFilter createCallFilter()
    {
        AllocationsView owner = getOwner();
        // Tree-map mode uses the cumulated description whatever the flag is; every other mode
        // passes the flag through.
        if (getViewConfig().getMode() == ViewMode.TREE_MAP)
        {
            return new com.zendeno.frontend.view.descriptions.CumulatedAllocationDescription(owner.getFilterValue(), owner.getSelectedMethods(), getHeapWalker());
        }
        else
        {
            return new com.zendeno.frontend.view.descriptions.AllocationDescription(owner.getFilterValue(), owner.getSelectedMethods(), cumulated, getHeapWalker());
        }
    }

    public Message createRequestMessage()
    {
        List<SelectionMessage.SelectionEntry> keys = new ArrayList<SelectionMessage.SelectionEntry>();
        AllocationsView owner = getOwner();
        for (SelectedMethod method : owner.getSelectedMethods())
        {
            // Example in a cumulated tree: a method whose isSelected is false sends its own path
            // with flag true, while one whose isSelected is true sends its parent's path with flag
            // false.
            SelectedMethod parent = method.isSelected()? (SelectedMethod)method.getParent() : method;
            keys.add(new SelectionMessage.SelectionEntry(getPathToNode(parent, null), cumulated && !method.isSelected()));
        }

        return new SelectionMessage(getSetId(), keys, owner.getFilterValue().getId());
    }

    protected void onFetchStart()
    {
        // A fetch start always begins a new query.
        requestData(true);
    }

    public void requestData(boolean newQuery)
    {
        if (cachedSelectionSize != getCurrentSetId())
        {
            AllocationsView owner = getOwner();
            owner.setControlsEnabled(false);
            HeapWalkerView heapWalker = owner.getView().getHeapWalker();
            heapWalker.requestInstances(heapWalker.getCurrentSet(), owner.getFilterValue().getId(),
                                        getMaxNodes(newQuery), getCallTree(), getSelectedNodeStates());
        }
    }

    public boolean hasCountColumn()
    {
        return cumulated;
    }

    public void setCumulated(boolean cumulated)
    {
        this.cumulated = cumulated;
        // -1 marks that nothing is cached, so the next requestData asks again for the current set.
        cachedSelectionSize = -1;
        refreshTreeStates();
    }

    protected ViewConfig getSorter()
    {
        return getViewConfig();
    }

    public void reset()
    {
        // setNoSelection also resets the cache, and the data is then requested with newQuery
        // false.
        setNoSelection(true);
        requestData(false);
    }

    /**
     * The owner switched to this view or changed its mode: the owner's selection follows this
     * view's tree again.
     */
    public void reattachListeners()
    {
        updateSelection();
    }

    public CallTreeHandler createHandler(JTree tree)
    {
        return new AllocationTreeHandler(this, tree);
    }

    public JPanel decorateContentPanel(JPanel panel)
    {
        return super.decorateContentPanel(panel);
    }

    public void setSortOrder(ViewMode mode)
    {
        // The mode is stored first; the owner's selection is then rebuilt from the tree.
        getViewConfig().setMode(mode);
        reattachListeners();
    }
}
