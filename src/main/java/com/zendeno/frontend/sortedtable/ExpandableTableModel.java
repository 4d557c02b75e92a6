/*
 * Tree table model that takes its columns from a wrapped SortableTableModel (the delegate) and
 * holds generic rows under a root row. refreshColumn passes a sort request to the delegate first
 * and then walks the row tree, passing it on to the models of nested ValueRows.
 */
package com.zendeno.frontend.sortedtable;

import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.RootExpandableRow;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.TreeTableModel;

public class ExpandableTableModel<M extends SortableTableModel>
    extends TreeTableModel<Row>
{
    private M delegate;

    public ExpandableTableModel(M delegate) {
        this.delegate = delegate;
    }

    public void clearRows() {
        getRoot().removeAllChildren();
    }

    public M getDelegate() {
        return delegate;
    }

    public int getColumnCount() {
        return delegate.getColumnCount();
    }

    public String getColumnName(int column) {
        return delegate.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        // Column 0 reports TreeTableModel.class rather than the delegate's class, which marks it
        // as the tree column; the other columns use the delegate's classes.
        if (column == 0) {
            return TreeTableModel.class;
        }
        else {
            return delegate.getColumnClass(column);
        }
    }

    // refreshes the column on the delegate and on the models of nested rows
    public void refreshColumn(int column) {
        delegate.toggleSort(column);
        applyToChildren((ExpandableRow) getRoot(), column);
    }

    /**
     * Walks the tree depth first. Within one row's children, toggleSort is called only on the
     * first ValueRow whose model is not the delegate, but every ValueRow child is still descended
     * into. Children that are not ValueRows are skipped along with their subtrees.
     */
    private void applyToChildren(ExpandableRow row, int column) {
        int childCount = row.getChildrenCount();
        boolean refreshed = false;
        for (int n = 0; n < childCount; n++) {
            Object child = row.getChildAt(n);
            if (child instanceof ValueRow) {
                ValueRow valueRow = (ValueRow) child;
                SortableTableModel model = valueRow.getModel();
                if (model != delegate) {
                    if (!refreshed) {
                        model.toggleSort(column);
                        refreshed = true;
                    }
                }
                applyToChildren(valueRow, column);
            }
        }
    }

    /**
     * Rows in this model are never editable.
     */
    public boolean isEditableRow(Row row) {
        return false;
    }
}
