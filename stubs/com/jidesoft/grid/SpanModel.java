/* Stands in for JIDE Grids' SpanModel (commercial, served by no registry): a table model whose cells may span several columns. */
package com.jidesoft.grid;

public interface SpanModel {
    /** The span that covers the cell, or null when the cell stands alone. */
    CellSpan getCellSpanAt(int rowIndex, int columnIndex);

    boolean isCellSpanOn();
}
