/* Stands in for JIDE Grids' StyleModel (commercial, served by no registry): a table model that styles its cells. */
package com.jidesoft.grid;

public interface StyleModel {
    CellStyle getCellStyleAt(int rowIndex, int columnIndex);

    boolean isCellStyleOn();
}
