/*
 * A shared base for the allocation views. It holds the owner AllocationsView, whether the last
 * tree update had a root, and the set id of the loaded tree. updateTreeModel caches that set id
 * (or -1 without a root), enables the owner's controls and sends the tree selection to the owner;
 * subclasses compare the cache in requestData to skip repeated requests. updateSelection runs on
 * every tree selection event and gives the owner the selectable selected methods whose entry ids
 * are in the section panel's entry map, or null when none qualify.
 */
package com.zendeno.frontend.views.heapwalker.sections.allocations;

import com.zendeno.frontend.views.BaseView;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.message.Message;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.core.heapdump.TaggedId;
import com.zendeno.frontend.SectionPanel;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings.views.CumulativeSettings;
import com.zendeno.frontend.ui.FilterSet;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.tree.view.TreeMenuBuilder;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.allocationviews.AbstractTreeView;
import com.zendeno.frontend.allocationviews.SelectedMethod;
import com.zendeno.frontend.calltree.CallNode;
import com.zendeno.frontend.heapwalker.CallFilter;
import com.zendeno.frontend.views.heapwalker.PathFinderSettings;
import com.zendeno.frontend.allocations.view.AllocationsView;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;

/**
 * @see AllocationsView
 * @see AllocationTreeView
 * @see AllocationHotSpotsView
 */
public abstract class AllocationViewBase extends AbstractTreeView
{
    private AllocationsView owner;
    private boolean noSelection = true;         /*true while the last tree update carried no root*/
    /**
     * Holds the set id of the tree last loaded by updateTreeModel, or -1. setNoSelection and
     * AllocationTreeView.setCumulated reset it.
     */
    protected int cachedSelectionSize = -1;

    public AllocationViewBase(AllocationsView owner, HeapWalkerView heapWalker, String title)
    {
        // The heap walker's parent tabs must be a BaseView for this cast.
        super((BaseView) heapWalker.getParentTabs(), AllocationsView.createAllocationsTab(heapWalker));
        this.owner = owner;
        setTitle(title);
    }

    /**
     * An allocation tree is not split by thread: the one tree for all threads is made as soon as the
     * view is built, so updates always find it.
     */
    protected void afterBuild()
    {
        super.afterBuild();
        configureColumns();
    }

    public void setNoSelection(boolean noSelection)
    {
        this.noSelection = noSelection;
        cachedSelectionSize = -1;
    }

    public GroupingMode getGroupingMode()
    {
        return owner.getFilterValue();
    }

    public synchronized void updateTree(CallTreeNode root)
    {
        // Example: after a reset, noSelection is true and a root arrives, so the tree is updated
        // and noSelection becomes false. A later non-null root only re-enables the controls until
        // setNoSelection(true) is called again.
        if (root != null && !this.noSelection)
        {
            owner.setControlsEnabled(true);
        }
        else
        {
            noSelection = root == null;
            super.updateTree(root);
        }
    }

    protected int getCurrentSetId()
    {
        // Assumes the heap walker has a current set.
        return owner.getView().getHeapWalker().getCurrentSet().getSetId();
    }

    public synchronized void updateTreeModel(CallTreeNode root, boolean expandAll, List<TaggedId> selectedPath)
    {
        owner.setControlsEnabled(root != null);
        // A null root clears the cache, so the next requestData asks again.
        cachedSelectionSize = root != null? getCurrentSetId() : -1;
        super.updateTreeModel(root, expandAll, selectedPath);
        // The owner's selection is rebuilt after the model is replaced.
        updateSelection();
    }

    public void valueChanged(TreeSelectionEvent e)
    {
        updateSelection();
    }

    protected void updateSelection()
    {
        SelectedMethod[] sss = null;

        TreePath[] paths = getTreeContainer().getTree().getSelectionPaths();
        ArrayList<SelectedMethod> topLevelPaths = new ArrayList<SelectedMethod>();
        if (paths != null && paths.length > 0)
        {
            SectionPanel sectionPanel = owner.getView().getHeapWalker().getSectionPanel();
            for (TreePath path : paths)
            {
                CallNode method = (CallNode)path.getLastPathComponent();
                // Only SelectedMethod nodes that report themselves selectable and whose entry id
                // is in the section panel's entry map are passed on.
                if (method instanceof SelectedMethod && ((SelectedMethod)method).isSelectable())
                {
                    if (sectionPanel.getEntryMap().get(method.getEntry().getId()) != null)
                    {
                        topLevelPaths.add((SelectedMethod)method);
                    }
                }
            }
        }

        // With no qualifying node, the owner gets null rather than an empty array.
        if (topLevelPaths.size() > 0)
        {
            sss = new SelectedMethod[topLevelPaths.size()];
            topLevelPaths.toArray(sss);
        }

        owner.setSelectedMethods(sss);
    }

    public CumulativeSettings createQueryDefinition()
    {
        ProfilingSession session =
            owner.getView().getHeapWalker().getModel().getProfilingSession();
        // Without a profiling session there are no cumulative settings, so null is returned.
        return session != null? session.getCumulativeSettings() : null;
    }

    protected boolean isShowingRoot()
    {
        return false;
    }

    protected TreeMenuBuilder createSortHelper()
    {
        return new CumulatedTreeMenu(this);
    }

    public abstract CallFilter createCallFilter();

    public abstract Message createRequestMessage();

    public abstract void requestData(boolean newQuery);

    public AllocationsView getOwner()
    {
        return owner;
    }

    protected HeapWalkerView getHeapWalker()
    {
        return getOwner().getView().getHeapWalker();
    }

    protected void onDoubleClick()
    {
        owner.refresh();
    }

    protected String getSelectedKey()
    {
        return owner.getView().getHeapWalker().getSnapshotInfo().getClassName();
    }

    protected void onSelectionChanged()
    {
    }

    protected int getSetId()
    {
        return owner.getView().getHeapWalker().getCurrentSet().getSetId();
    }

    protected PathFinderSettings getPathFinderSettings()
    {
        return owner.getView().getHeapWalker().getCurrentSettings();
    }

    protected boolean isBytesMode()
    {
        return true;
    }

    protected void addInfoRows(List<ToolItem> items)
    {
        owner.addSummaryEntries(items);
        super.addInfoRows(items);
    }

    protected synchronized boolean writeBody(PrintWriter printWriter, File selectedFile)
    {
        // The owner's selection HTML is written only when the base body was written successfully.
        if (!super.writeBody(printWriter, selectedFile))
        {
            return false;
        }

        owner.writeSelectionHtml(printWriter, selectedFile);
        
        return true;
    }

    protected FilterSet getFilterSet()
    {
        return null;
    }
}
