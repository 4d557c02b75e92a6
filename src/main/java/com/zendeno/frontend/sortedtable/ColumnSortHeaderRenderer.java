/*
 * Supplies the sort column and direction that SortHeaderRenderer needs, reading both from the
 * table's SortableTableModel; for a TreeTable, the model is an ExpandableTableModel and its
 * delegate is used instead.
 */
package com.zendeno.frontend.sortedtable;

import com.jidesoft.grid.TreeTable;

import javax.swing.JTable;

public class ColumnSortHeaderRenderer extends SortHeaderRenderer
{
    private JTable table;

    public ColumnSortHeaderRenderer(JTable table) {
        super(table);
        this.table = table;
    }

    @Override
    protected int getSortColumn() {
        return getRootModel().getSortColumn();
    }

    @Override
    protected boolean isAscending() {
        return !getRootModel().isSortDescending();
    }

    /** Returns the model holding the root rows. */
    private SortableTableModel getRootModel() {
        // A TreeTable's model must be an ExpandableTableModel and any other table's model a
        // SortableTableModel, or the cast fails.
        if (table instanceof TreeTable) {
            return ((ExpandableTableModel) ((TreeTable) table).getModel()).getDelegate();
        }
        else {
            return (SortableTableModel) table.getModel();
        }
    }

}
