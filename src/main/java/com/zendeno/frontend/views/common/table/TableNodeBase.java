package com.zendeno.frontend.views.common.table;

import com.zendeno.frontend.sortedtable.SortableTableModel;
import com.zendeno.frontend.sortedtable.ValueRow;

/**
 * A row of a tree table whose cells come from the table model the row belongs to, unless the row
 * supplies a value of its own through getColumnValue.
 */
public class TableNodeBase extends ValueRow {

    public TableNodeBase(Object item, SortableTableModel tableModel) {
        super(item, tableModel);
    }

    /** The object this row shows. */
    public Object getRowItem() {
        return getRowValue();
    }

    /** The model the row belongs to. */
    public SortableTableModel getTableModel() {
        return getModel();
    }

    /** A value of this row's own for a column; null takes the value of the model. */
    public Object getColumnValue(int column) {
        return null;
    }

    @Override
    protected Object computeValueAt(int column) {
        // Routes the superclass cell hook to getColumnValue; with its default null, every cell
        // comes from the model.
        return getColumnValue(column);
    }
}
