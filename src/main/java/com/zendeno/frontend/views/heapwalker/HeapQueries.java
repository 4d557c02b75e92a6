package com.zendeno.frontend.views.heapwalker;

import com.zendeno.core.comm.messages.StatusMessage;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.frontend.biggest.ObjectTreeModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The biggest objects of the current object set. They are asked from the agent once per set; each
 * display mode of the biggest objects view then builds its own tree from them.
 */
public class HeapQueries
{
    private HeapWalkerView heapWalker;
    private StatusMessage set;
    /**
     * Null until the first reply arrives. Together with set, it marks which object set the cached
     * trees belong to.
     */
    private List<HeapItem> items;
    /**
     * One result per display mode. All of them share the same items and are dropped when a new set
     * arrives.
     */
    private Map<Object, HeapQueryResult> results = new HashMap<Object, HeapQueryResult>();

    public HeapQueries(HeapWalkerView heapWalker)
    {
        this.heapWalker = heapWalker;
    }

    /**
     * Returns the result for the given display mode, or null after requesting the biggest objects
     * of the current set; the reply is shown when it arrives.
     */
    public HeapQueryResult buildSelection(Object mode)
    {
        StatusMessage currentSet = heapWalker.getCurrentSet();
        // Sets are compared by identity. Any other current set triggers a new request.
        if (items == null || set != currentSet) {
            heapWalker.requestObjectsOfSet(currentSet);
            return null;
        }
        HeapQueryResult result = results.get(mode);
        if (result == null) {
            result = new HeapQueryResult(items);
            results.put(mode, result);
        }
        return result;
    }

    public void putResult(StatusMessage set, HeapQueryResult result)
    {
        this.set = set;
        this.items = result.items;
        // Only the items are kept. Each mode then builds a fresh result from them on its next
        // call.
        results.clear();
    }

    public static class HeapQueryResult
    {
        public ObjectTreeModel tree;
        public List<HeapItem> items;

        public HeapQueryResult(List<HeapItem> items)
        {
            this.items = items;
        }
    }
}
