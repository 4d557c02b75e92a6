/* Stands in for JIDE Grids' HierarchicalTableModel (commercial, served by no registry): a table model whose rows may open a child below them. */
package com.jidesoft.grid;

public interface HierarchicalTableModel {
    boolean hasChild(int row);

    boolean isExpandable(int row);

    boolean isHierarchical(int row);

    Object getChildValueAt(int row);
}
