/*
 * Stands in for JIDE Grids' HierarchicalTable (commercial, served by no registry), on plain Swing: a JTable
 * whose expanded rows show a child component, made by the component factory, below the row's own cells.
 * An expanded row grows by the child's preferred height; the child is laid out inside the table.
 */
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class HierarchicalTable extends JTable {
    private HierarchicalTableComponentFactory componentFactory;
    private int hierarchicalColumn = 0;
    private boolean singleExpansion;
    private boolean rowAutoResizes;
    private final Map<Integer, Component> children = new HashMap<Integer, Component>();

    public HierarchicalTable() {
        super();
    }

    public HierarchicalTable(TableModel model) {
        super(model);
    }

    public void setComponentFactory(HierarchicalTableComponentFactory componentFactory) {
        this.componentFactory = componentFactory;
    }

    public HierarchicalTableComponentFactory getComponentFactory() {
        return componentFactory;
    }

    public int getHierarchicalColumn() {
        return hierarchicalColumn;
    }

    public void setHierarchicalColumn(int hierarchicalColumn) {
        this.hierarchicalColumn = hierarchicalColumn;
    }

    public boolean isSingleExpansion() {
        return singleExpansion;
    }

    public void setSingleExpansion(boolean singleExpansion) {
        this.singleExpansion = singleExpansion;
    }

    public boolean isRowAutoResizes() {
        return rowAutoResizes;
    }

    /** When set, an expanded row takes the height its child asks for. */
    public void setRowAutoResizes(boolean rowAutoResizes) {
        this.rowAutoResizes = rowAutoResizes;
    }

    public boolean isExpanded(int row) {
        return children.containsKey(row);
    }

    public Component getChildComponentAt(int row) {
        return children.get(row);
    }

    /** Opens the child of the row (closing the others under single expansion). */
    public void expandRow(int row) {
        if (row < 0 || row >= getRowCount() || isExpanded(row) || componentFactory == null) return;
        TableModel model = getModel();
        if (model instanceof HierarchicalTableModel) {
            HierarchicalTableModel hierarchicalModel = (HierarchicalTableModel) model;
            if (!hierarchicalModel.isExpandable(row) || !hierarchicalModel.hasChild(row)) return;
        }
        if (singleExpansion) collapseAllRows();
        Object value = model instanceof HierarchicalTableModel ? ((HierarchicalTableModel) model).getChildValueAt(row) : getValueAt(row, 0);
        Component child = componentFactory.createChildComponent(this, value, row);
        if (child == null) return;
        children.put(row, child);
        add(child);
        updateRowHeight(row);
        revalidate();
        repaint();
    }

    public void collapseRow(int row) {
        Component child = children.remove(row);
        if (child == null) return;
        if (componentFactory != null) componentFactory.destroyChildComponent(this, child, row);
        remove(child);
        if (row < getRowCount()) setRowHeight(row, getRowHeight());
        revalidate();
        repaint();
    }

    public void collapseAllRows() {
        for (Integer row : children.keySet().toArray(new Integer[0])) collapseRow(row);
    }

    private void updateRowHeight(int row) {
        Component child = children.get(row);
        if (child == null) return;
        int height = getRowHeight() + (rowAutoResizes || child.getHeight() == 0 ? child.getPreferredSize().height : child.getHeight());
        if (getRowHeight(row) != height) setRowHeight(row, height);
    }

    /** A cell of an expanded row covers only the row's own line; the child lies below it. */
    public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
        Rectangle r = super.getCellRect(row, column, includeSpacing);
        if (children != null && children.containsKey(row)) r.height = Math.min(r.height, getRowHeight());
        return r;
    }

    public void doLayout() {
        super.doLayout();
        for (Map.Entry<Integer, Component> entry : children.entrySet()) {
            int row = entry.getKey();
            if (row >= getRowCount()) continue;
            updateRowHeight(row);
            Rectangle rowRect = super.getCellRect(row, 0, true).union(super.getCellRect(row, getColumnCount() - 1, true));
            int top = rowRect.y + getRowHeight();
            entry.getValue().setBounds(0, top, getWidth(), rowRect.y + rowRect.height - top);
        }
    }

    /** The children belong to rows, so a change of the rows closes them all. */
    public void tableChanged(TableModelEvent e) {
        if (children != null && !children.isEmpty() && e.getType() != TableModelEvent.UPDATE) collapseAllRows();
        super.tableChanged(e);
        if (children != null && !children.isEmpty()) {
            revalidate();
        }
    }
}
