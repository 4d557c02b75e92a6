/*
 * Table row wrapping one ClassHeapStats entry. Most cells come from the base row, while the
 * Difference cell is computed by the root summary model. The model getters narrow the base types
 * to ObjectSummaryModel.
 */
package com.zendeno.frontend.aggregation;

import com.zendeno.core.heapdump.ClassHeapStats;
import com.zendeno.frontend.sortedtable.SortableTableModel;
import com.zendeno.frontend.nodes.SummaryRowBase;

/**
 * Row of an object summary table.
 */
public class ObjectSummaryRow extends SummaryRowBase {

    public ObjectSummaryRow(ClassHeapStats object, SortableTableModel table) {
        super(object, table);
    }

    public ClassHeapStats getObject() {
        return getItem();
    }

    @Override
    public Object computeValueAt(int col) {
        // The root model resolves this row's path to an entry in its lookup, so child rows of
        // package rows compare against the matching class inside the package entry; a missing
        // entry is formatted against 0.
        if (col == ObjectSummaryModel.DIFFERENCE_COLUMN) {
            ObjectSummaryModel model = getRootSummaryModel();
            return model.formatDifference(model.findObject(this), getObject());
        }
        return super.computeValueAt(col);
    }

    public ObjectSummaryModel getSummaryModel() {
        return (ObjectSummaryModel) super.getModel();
    }

    protected ObjectSummaryModel getRootSummaryModel() {
        return (ObjectSummaryModel) super.getRootModel();
    }

    @Override
    protected SortableTableModel getRootModel() {
        return getRootSummaryModel();
    }

    @Override
    public SortableTableModel getModel() {
        return getSummaryModel();
    }
}
