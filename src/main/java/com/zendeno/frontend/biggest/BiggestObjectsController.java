package com.zendeno.frontend.biggest;

import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.messages.RangeResponse;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.HoldingReference;
import com.zendeno.core.heapdump.TreeNode2;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.references.AbstractReferenceView;

import java.util.List;
import java.util.Set;

/**
 * Loads the children of the nodes in the biggest objects view: the objects that an object retains
 * and, in tree mode, the references through which it holds them.
 */
public class BiggestObjectsController extends AbstractReferenceView
{
    private BiggestObjectsView view;
    private final Object childrenLock = new Object();
    private int childrenRequest = -1;
    private boolean treeMode = true;

    public BiggestObjectsController(BiggestObjectsView view)
    {
        super(view.getContext(), view);
        this.view = view;
        getFrontend().getSelectionState().addListener(RangeResponse.class, this);
    }

    public void setTreeMode(boolean treeMode)
    {
        this.treeMode = treeMode;
    }

    /**
     * Asks for the objects that the given object retains and waits until the view has them.
     */
    public void loadChildren(HeapItem reference)
    {
        FrontendSessionController session = getFrontend().getSelectionState();
        // When disconnected it returns at once, without asking and without waiting.
        if (!session.isConnected())
            return;
        // The id is stored under the lock before waiting, so dataAvailable, which needs the same
        // lock, cannot look at the reply before the id is set.
        synchronized (childrenLock) {
            childrenRequest = session.requestDominatedSuccessors(reference.getHeapId());
            try {
                // Blocks the calling thread until the matching reply arrives or the view is
                // disabled; an interrupt also ends the wait and is dropped.
                childrenLock.wait();
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }

    /**
     * In tree mode, finds the references from the given object to the retained objects that were
     * loaded last.
     */
    public void loadChildrenExcluding(HeapItem reference, Set<Long> objectIds)
    {
        // Outside tree mode no references are looked up.
        if (treeMode)
            findReferences(reference, objectIds);
    }

    @Override
    public void dataAvailable(DataAvailableEvent event)
    {
        if (event.getData() instanceof RangeResponse) {
            synchronized (childrenLock) {
                // Only the reply to the pending request is used; resetting to -1 keeps later
                // replies from matching.
                if (event.getRequestId() == childrenRequest) {
                    view.setObjectSet((RangeResponse) event.getData());
                    childrenRequest = -1;
                    childrenLock.notifyAll();
                }
            }
        }
        else
            super.dataAvailable(event);
    }

    @Override
    public void onStateChanged(boolean enabled)
    {
        super.onStateChanged(enabled);
        if (!enabled) {
            synchronized (childrenLock) {
                // Wakes a thread blocked in loadChildren so it does not wait for a reply that may
                // not come; the view then has no new children.
                childrenLock.notifyAll();
            }
        }
    }

    protected void updateView()
    {
        view.refreshNodes();
    }

    protected void updateGraph()
    {
    }

    protected boolean computeSelected()
    {
        // Reads the show-object-ids flag of the view's settings.
        return view.getBiggestObjectsConfig().isShowObjectIds();
    }

    public void setReferencesVisible(boolean visible)
    {
        view.getBiggestObjectsConfig().setShowObjectIds(visible);
    }

    protected boolean canShowInstanceRefs()
    {
        return treeMode;
    }

    protected boolean canShowArrayRefs()
    {
        return false;
    }

    protected void handleGcRoots(TreeNode2 picture, HeapItem heapItem)
    {
    }

    protected void handleReferenceResult(HoldingReference reference, HeapItem targetItem)
    {
        view.putStats(reference, targetItem);
    }

    protected void handleReferenceList(List<HoldingReference> references, HeapItem targetItem)
    {
    }
}
