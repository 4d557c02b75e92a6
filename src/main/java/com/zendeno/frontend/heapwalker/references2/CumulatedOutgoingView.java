/*
 * Shows cumulated outgoing references for the heap walker's current object set. loadData takes the
 * record list already held in the current settings. If there is none and a current set exists, it
 * requests a dump of that set instead. Otherwise it hands the list to showReferences. When a row
 * is expanded, the reply is fetched with requestCumulOutgoingAsync, and each child is built as an
 * OutgoingReferencesView row. Grouping and recursion are both switched off, and the popup menu
 * section is a ReferencedTable.
 */
package com.zendeno.frontend.heapwalker.references2;

import com.zendeno.core.comm.messages.RecordListWrapper;
import com.zendeno.core.comm.message.Direction;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.messages.StatusMessage;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.allocations.view.ReferencesPanel;
import com.zendeno.frontend.sortedtable.SortMenuSection;
import com.zendeno.frontend.sortedtable.SortableTableModel;

public class CumulatedOutgoingView extends ReferenceView {
    private static final String VIEW_KEY = "zendeno.views.heapwalker.references.cumulatedOut";

    private static final String KEY_NAME = "cumulatedOut";

    public CumulatedOutgoingView(ReferencesPanel frontend, HeapWalkerView context) {
        super(frontend, context);
        setName("Cumulated outgoing references");
    }

    @Override public String getViewId() {
        return VIEW_KEY;
    }

    @Override public void loadData() {
        RecordListWrapper records = getHeapWalkerView().getCurrentSettings().getRecordWrapper();
        // When there is no record list and no current set, the else branch calls showReferences
        // with null, which disables the panel controls.
        if (records == null && getHeapWalkerView().getCurrentSet() != null) {
            // Not asked for yet for this object set: the reply arrives through showReferences.
            getHeapWalkerView().requestDump(getHeapWalkerView().getCurrentSet());
        } else {
            showReferences(records);
        }
    }

    @Override protected Direction getReferenceDirection() {
        return Direction.OUTGOING;
    }

    @Override public boolean allowsGrouping() {
        // Returning false has two effects. resolveFilter keeps leaf counts when no explicit flag
        // is given, and setSelectedObjects accepts a selection made only of leaf counts.
        return false;
    }

    @Override public boolean isRecursive() {
        // This value goes into each expansion's ReferenceRequestMessage, so every expansion asks
        // for one level only.
        return false;
    }

    @Override protected SortMenuSection createPopupMenu() {
        return new ReferencedTable(this);
    }

    @Override protected void fetchReferences(StatusMessage status, DataAvailableListener dal, FrontendSessionController fsc,
                                  boolean grouped) {
        // The grouped flag is ignored, so cumulated outgoing references are always fetched the
        // same way.
        fsc.requestCumulOutgoingAsync(status, dal);
    }

    public String getLabel() {
        return KEY_NAME;
    }

    public boolean isBusy() {
        return false;
    }

    @Override
    protected ReferenceRow createReferenceRow(Object o, SortableTableModel model) {
        return new OutgoingReferencesView(o, model);
    }
}
