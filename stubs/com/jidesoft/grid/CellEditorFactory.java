/* Stands in for JIDE Grids' CellEditorFactory (commercial, served by no registry). */
package com.jidesoft.grid;

import javax.swing.CellEditor;

public interface CellEditorFactory {
    CellEditor create();
}
