/*
 * Extends the summary model so the comparison lookup and the totals follow the liveness mode of
 * the RecordedObjectsView. Besides the current objects it keeps the garbage-collected set, lazily
 * filled lookups for GCED and ALL, and a cached garbage-collected total. setData clears both
 * lookups, and filterRows invalidates the total. In LIVE mode the base behaviour applies.
 */
package com.zendeno.frontend.aggregation;

import com.zendeno.core.comm.message.ObjectScope;
import com.zendeno.core.heapdump.ClassHeapStats;
import com.zendeno.frontend.views.FrontendModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ViewModeSummaryModel extends ObjectSummaryModel {

    private Map<ClassHeapStats, ClassHeapStats> gcCache;
    private Map<ClassHeapStats, ClassHeapStats> allCache;
    private Set<ClassHeapStats> gcSet;
    private RecordedObjectsView recordedView;
    /**
     * -1 means the garbage-collected total must be recomputed.
     */
    private long gcTotalCache = -1;

    public ViewModeSummaryModel(RecordedObjectsView recordedView, boolean isRoot) {
        super(recordedView, isRoot);
        this.recordedView = recordedView;
        gcCache = new HashMap<ClassHeapStats, ClassHeapStats>();
        allCache = new HashMap<ClassHeapStats, ClassHeapStats>();
    }

    @Override
    public synchronized void setData(boolean clear, Set<ClassHeapStats> objects, Set<ClassHeapStats> gcObjects) {
        super.setData(clear, objects, gcObjects);
        gcCache.clear();
        allCache.clear();
        gcSet = gcObjects;
    }

    @Override
    protected ArrayList<?> filterRows(ArrayList<?> rows) {
        gcTotalCache = -1L;
        return super.filterRows(rows);
    }

    @Override
    protected Map getLookup() {
        ObjectScope recordingMode = recordedView.getRecordingMode();
        if (recordingMode == ObjectScope.GCED) {
            if (gcCache.isEmpty()) {
                fillLookup(gcSet, gcCache);
            }
            return gcCache;
        }
        else if (recordingMode == ObjectScope.ALL) {
            if (allCache.isEmpty()) {
                // ALL compares against current and garbage-collected entries merged.
                fillLookup(ClassHeapStats.merge(currentObjects, gcSet), allCache);
            }
            return allCache;
        }
        else {
            return super.getLookup();
        }
    }

    @Override
    protected long getTotal() {
        ObjectScope recordingMode = recordedView.getRecordingMode();
        if (recordingMode == ObjectScope.GCED) {
            return getGcTotal();
        }
        else if (recordingMode == ObjectScope.ALL) {
            // ALL adds both totals. Example: visible rows summing 300 in the live lookup and 40 in
            // the garbage-collected lookup give 340.
            return getGcTotal() + super.getTotal();
        }
        else {
            return super.getTotal();
        }
    }

    private long getGcTotal() {
        if (gcTotalCache >= 0) {
            return gcTotalCache;
        }
        if (gcCache.isEmpty()) {
            fillLookup(gcSet, gcCache);
        }
        // Sums the visible rows through the garbage-collected lookup; rows without an entry add
        // nothing.
        long total = sumVisible(gcCache);
        gcTotalCache = total;
        return total;
    }

    protected Set getLiveSet(FrontendModel parentView) {
        return parentView.getAllocations();
    }

    /** The garbage collected objects come with every data update. */
    @Override
    public synchronized void setData(boolean clear, Set<ClassHeapStats> objects) {
        // The two-argument setData call in ObjectSummaryModel.applyFilterState also lands here, so
        // marked data gets the current deallocations too.
        setData(clear, objects, recordedView.getParentView().getDeallocations());
    }
}
