/*
 * Stands in for JIDE Grids' TreeTableCellRenderer (commercial, served by no registry): renders the expandable
 * column of a tree table by wrapping the column's own renderer in a TreeExpandablePanel.
 */
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TreeTableCellRenderer implements TableCellRenderer {
    private TableCellRenderer actualCellRenderer;
    private TreeExpandablePanel panel;

    public TreeTableCellRenderer() {
    }

    public TreeTableCellRenderer(TableCellRenderer actualCellRenderer) {
        this.actualCellRenderer = actualCellRenderer;
    }

    public TableCellRenderer getActualCellRenderer() {
        return actualCellRenderer;
    }

    public void setActualCellRenderer(TableCellRenderer actualCellRenderer) {
        this.actualCellRenderer = actualCellRenderer;
    }

    protected TreeExpandablePanel createTreeExpandablePanel(TreeTable table) {
        return new TreeExpandablePanel(table);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        TableCellRenderer actual = actualCellRenderer != null ? actualCellRenderer : table.getDefaultRenderer(Object.class);
        Component component = actual.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (!(table instanceof TreeTable)) return component;
        TreeTable treeTable = (TreeTable) table;
        Row node = treeTable.getRowAt(row);
        if (node == null) return component;
        if (panel == null || panel._table != table) panel = createTreeExpandablePanel(treeTable);
        panel.setCell(node, component, treeTable.getShowsRootHandles());
        panel.setComponentOrientation(table.getComponentOrientation());
        return panel;
    }
}
