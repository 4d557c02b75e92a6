/*
 * Tree row holding an element value and the SortableTableModel it belongs to. Cell values come
 * from computeValueAt when a subclass returns a non-null one. Otherwise they come from the model,
 * at the row's index among its parent's children.
 */
package com.zendeno.frontend.sortedtable;

import com.jidesoft.grid.DefaultExpandableRow;
import com.jidesoft.grid.RootExpandableRow;

public abstract class ValueRow extends DefaultExpandableRow
{
    private SortableTableModel model;
    private Object value;

    public ValueRow(Object value, SortableTableModel model) {
        this.value = value;
        this.model = model;
    }

    public Object getRowValue() {
        return value;
    }

    public SortableTableModel getModel() {
        return model;
    }

    public final Object getValueAt(int column) {
        Object v = computeValueAt(column);
        if (v == null) {
            // fall back to the model value at this row's position within its parent
            int currentIndex = getParent().getChildIndex(this);
            v = model.getValueAt(currentIndex, column);
        }
        return v;
    }

    protected Object computeValueAt(int column) {
        return null;
    }

    protected SortableTableModel getRootModel() {
        ValueRow node = this;
        // Climbs until the parent is the root, so every ancestor below the root must be a
        // ValueRow, or the cast fails.
        while (!(node.getParent() instanceof RootExpandableRow)) {
            node = (ValueRow) node.getParent();
        }
        return node.getModel();
    }

}
