/*
 * Expandable table model in which every row that is not a ReferenceRow spans all columns, and only
 * LoadingRow rows are editable.
 */
package com.zendeno.frontend.heapwalker.references2;

import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.SpanModel;
import com.zendeno.frontend.sortedtable.ExpandableTableModel;

public class RowSpanModel extends ExpandableTableModel<ReferenceTableModel>  implements SpanModel {
    private CellSpan span;

    public RowSpanModel(ReferenceTableModel tableModel2) {
        super(tableModel2);
        // The span covers the column count taken at construction. For example, with 3 columns and
        // a non-reference row 5, the span starts at (5,0) and covers 1 row and 3 columns.
        span = new CellSpan(0, 0, 1, tableModel2.getColumnCount());
    }

    public CellSpan getCellSpanAt(int rowIndex, int columnIndex) {
        // A single CellSpan is reused, so a returned span changes on the next call. ReferenceRow
        // cells get null and are drawn as normal cells.
        if (!(getRowAt(rowIndex) instanceof ReferenceRow)) {
            span.setRow(rowIndex);
            return span;
        } else {
            return null;
        }
    }

    public boolean isCellSpanOn() {
        return true;
    }

    @Override
    public boolean isEditableRow(Row row) {
        return row instanceof LoadingRow;
    }

}
