package com.zendeno.frontend.views.heapwalker;

import com.zendeno.core.comm.messages.ClassStatsReply;
import com.zendeno.core.comm.messages.CounterListReply;
import com.zendeno.core.comm.messages.InstanceDataMessage;
import com.zendeno.core.comm.messages.RecordListReply;
import com.zendeno.core.comm.messages.RecordListWrapper;
import com.zendeno.core.comm.messages.SingleValueReply;
import com.zendeno.core.comm.messages.StatusMessage;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.SortOrder;
import com.zendeno.frontend.heapwalker.CallFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What the heap walker knows about one object set: the selection step that made it and the last
 * data of each view that was calculated for it. Going back to a set shows this data again
 * without asking the agent once more.
 */
public class PathFinderSettings
{
    private StatusMessage statusMessage;
    private CallFilter callFilter;
    private HeapWalkerView heapWalker;
    private SortOrder sortOrder;

    private ClassStatsReply classList;
    private CounterListReply counters;
    private RecordListReply records;
    private RecordListReply cumulatedRecords;
    private boolean holdersRequested;
    private RecordListWrapper recordWrapper;
    private SingleValueReply singleValue;
    /**
     * Kept in the order the objects were shown, with at most one message per heap id. flagUpTo
     * relies on this order.
     */
    private List<InstanceDataMessage> instances = new ArrayList<InstanceDataMessage>();
    /**
     * Linked set: no duplicate ids, and iteration follows the order of flagging.
     */
    private Set<Long> flaggedInstances = new LinkedHashSet<Long>();

    /**
     * Settings for "no object set".
     */
    public PathFinderSettings()
    {
    }

    /**
     * The heap walker is needed by createNodeValues to hand results to the heap queries.
     */
    public PathFinderSettings(StatusMessage statusMessage, CallFilter callFilter, HeapWalkerView heapWalker)
    {
        this.statusMessage = statusMessage;
        this.callFilter = callFilter;
        this.heapWalker = heapWalker;
    }

    public StatusMessage getStatusMessage()
    {
        return statusMessage;
    }

    public CallFilter getCallFilter()
    {
        return callFilter;
    }

    public SortOrder getSortOrder()
    {
        return sortOrder;
    }

    public void setSortOrder(SortOrder sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    public ClassStatsReply getClassList()
    {
        return classList;
    }

    public void applyClassList(ClassStatsReply classList)
    {
        this.classList = classList;
    }

    public CounterListReply getCounters()
    {
        return counters;
    }

    public void applyCounters(CounterListReply counters)
    {
        this.counters = counters;
    }

    /**
     * Cumulated incoming references are requested either for the referenced objects or for the
     * reference holders; the reply is kept for the kind that was requested last.
     */
    public void setHoldersRequested(boolean holdersRequested)
    {
        // Must be set before the reply arrives, because applyRecordList stores the reply according
        // to the flag at that moment.
        this.holdersRequested = holdersRequested;
    }

    public void applyRecordList(RecordListReply reply)
    {
        if (holdersRequested)
            cumulatedRecords = reply;
        else
            records = reply;
    }

    public RecordListReply getRecords()
    {
        return records;
    }

    public RecordListReply getCumulatedRecords()
    {
        return cumulatedRecords;
    }

    public void applyRecordWrapper(RecordListWrapper recordWrapper)
    {
        this.recordWrapper = recordWrapper;
    }

    public RecordListWrapper getRecordWrapper()
    {
        return recordWrapper;
    }

    public void applySingleValue(SingleValueReply singleValue)
    {
        this.singleValue = singleValue;
    }

    public SingleValueReply getSingleValue()
    {
        return singleValue;
    }

    /**
     * Keeps the data of each object that was shown, the latest one for an object replacing an
     * earlier one.
     */
    public void applyInstanceData(InstanceDataMessage message)
    {
        // Removing the old entry and adding the new one moves a shown object to the end of the
        // list.
        InstanceDataMessage old = findMessage(message.getFrame().getHeapId());
        if (old != null)
            instances.remove(old);
        instances.add(message);
    }

    public List<InstanceDataMessage> getSources()
    {
        return instances;
    }

    public List<InstanceDataMessage> getPath()
    {
        return instances;
    }

    /**
     * Linear search returning the first match, or null. There is only one entry per id, so the
     * first match is the only one.
     */
    public InstanceDataMessage findMessage(long heapId)
    {
        for (InstanceDataMessage message : instances) {
            if (message.getFrame().getHeapId() == heapId)
                return message;
        }
        return null;
    }

    public InstanceDataMessage findObject(long heapId)
    {
        return findMessage(heapId);
    }

    /**
     * Instances of the set that the user flagged in the data view, to make a new object set of them.
     */
    public void setFlagged(long heapId, boolean flagged)
    {
        if (flagged)
            flaggedInstances.add(heapId);
        else
            flaggedInstances.remove(heapId);
    }

    public boolean isFlagged(long heapId)
    {
        return flaggedInstances.contains(heapId);
    }

    public void clearFlags()
    {
        flaggedInstances.clear();
    }

    /**
     * Flags every instance that was shown before the given one, and the given one.
     */
    public void flagUpTo(long heapId)
    {
        // If the id is not among the shown objects, every shown object is flagged.
        for (InstanceDataMessage message : instances) {
            long id = message.getFrame().getHeapId();
            flaggedInstances.add(id);
            if (id == heapId)
                break;
        }
        // Also flags the given id when no shown object has it.
        flaggedInstances.add(heapId);
    }

    public boolean hasFlaggedObjects()
    {
        return !flaggedInstances.isEmpty();
    }

    public Collection<Long> getFlaggedInstances()
    {
        return flaggedInstances;
    }

    /**
     * The biggest objects of the set, as the agent sent them, for the views to show.
     */
    public HeapQueries.HeapQueryResult createNodeValues(List<HeapItem> frames)
    {
        HeapQueries.HeapQueryResult result = new HeapQueries.HeapQueryResult(frames);
        // Registered under this set's status message, so HeapQueries.buildSelection finds the
        // items for this set.
        heapWalker.getSnapshotId().putResult(statusMessage, result);
        return result;
    }
}
