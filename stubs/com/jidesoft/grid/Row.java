/* Stands in for JIDE Grids' Row (commercial, served by no registry): one row of a tree table. */
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;

public interface Row extends Node {
    Object getValueAt(int columnIndex);

    void setValueAt(Object value, int columnIndex);

    boolean isCellEditable(int columnIndex);

    Class<?> getCellClassAt(int columnIndex);

    ConverterContext getConverterContextAt(int columnIndex);

    EditorContext getEditorContextAt(int columnIndex);

    void cellUpdated(int columnIndex);

    void rowUpdated();
}
