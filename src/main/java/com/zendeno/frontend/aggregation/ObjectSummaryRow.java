package com.zendeno.frontend.aggregation;

import com.zendeno.core.heapdump.ClassHeapStats;
import com.zendeno.frontend.sortedtable.SortableTableModel;
import com.zendeno.frontend.views.common.rows.SummaryRowBase;
import com.zendeno.frontend.table.BarCellRenderer;
import com.zendeno.frontend.table.BarColumnTableModel;

/**
 * Row of an object summary table.
 */
public class ObjectSummaryRow extends SummaryRowBase {

    public ObjectSummaryRow(ClassHeapStats object, SortableTableModel table) {
        super(object, table);
    }

    /**
     * The difference is computed by the root model, since only the root lookup holds
     * package-grouped entries.
     */
    @Override
    public Object computeValueAt(int col) {
        if (col == ObjectSummaryModel.DIFFERENCE_COLUMN) {
            ObjectSummaryModel model = getRootSummaryModel();
            return model.formatDifference(model.findObject(this), getObject());
        }
        return super.computeValueAt(col);
    }

    @Override
    protected void configureRenderer(BarCellRenderer renderer, BarColumnTableModel tableModel) {
        super.configureRenderer(renderer, (BarColumnTableModel) super.getRootModel());
        BarCellRenderer.BarState stats = renderer.getStats();
        ObjectSummaryModel treeModel = (ObjectSummaryModel) tableModel;

        ClassHeapStats previousValue = treeModel.findObject(this);
        // The bar total is the matched previous value, or 0 when no match is found.
        stats.setTotal(treeModel.measureOf(previousValue));
    }

    public ObjectSummaryModel getSummaryModel() {
        return (ObjectSummaryModel) super.getBarModel();
    }

    protected ObjectSummaryModel getRootSummaryModel() {
        return (ObjectSummaryModel) super.getRootModel();
    }

    @Override
    public BarColumnTableModel getBarModel() {
        return getSummaryModel();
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
