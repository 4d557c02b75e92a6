/*
 * Stands in for JIDE Grids' TreeTableModel (commercial, served by no registry): a table model over a tree of
 * rows below a hidden root. The table shows the rows whose ancestors are all expanded, in depth-first order.
 */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public abstract class TreeTableModel<T extends Row> extends AbstractTableModel {
    private final RootExpandableRow root = new RootExpandableRow(this);
    private final List<T> rows = new ArrayList<T>();
    private final Map<Row, Integer> rowIndexes = new IdentityHashMap<Row, Integer>();
    private boolean adjusting;

    public TreeTableModel() {
    }

    public TreeTableModel(List<? extends T> rows) {
        setOriginalRows(rows);
    }

    /** The model that holds the node through its root, or null for a node outside any model. */
    static TreeTableModel<?> of(Node node) {
        Node n = node;
        while (n != null) {
            if (n instanceof RootExpandableRow) return ((RootExpandableRow) n).getModel();
            n = n.getParent();
        }
        return null;
    }

    boolean isAdjusting() {
        return adjusting;
    }

    public RootExpandableRow getRoot() {
        return root;
    }

    /** The rows the table shows now. */
    public List<T> getRows() {
        return rows;
    }

    /** The top-level rows. */
    public List<?> getOriginalRows() {
        return root.getChildren();
    }

    public void setOriginalRows(List<? extends T> list) {
        adjusting = true;
        try {
            root.setChildren(list == null ? new ArrayList<Object>() : new ArrayList<Object>(list));
        } finally {
            adjusting = false;
        }
        refresh();
    }

    public int getRowCount() {
        return rows.size();
    }

    public T getRowAt(int index) {
        return index < 0 || index >= rows.size() ? null : rows.get(index);
    }

    public int getRowIndex(Row row) {
        Integer index = row == null ? null : rowIndexes.get(row);
        return index == null ? -1 : index;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        T row = getRowAt(rowIndex);
        return row == null ? null : row.getValueAt(columnIndex);
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        T row = getRowAt(rowIndex);
        if (row != null) {
            row.setValueAt(value, columnIndex);
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        T row = getRowAt(rowIndex);
        return row != null && row.isCellEditable(columnIndex);
    }

    /** Rebuilds the shown rows from the tree and tells the table that everything changed. */
    public void refresh() {
        rebuild();
        fireTableDataChanged();
    }

    public void expandRow(ExpandableRow row, boolean expand) {
        if (row == null || row == root || row.isExpanded() == expand) return;
        int index = getRowIndex(row);
        int hidden = expand ? 0 : countShown(row);
        setFlag(row, expand);
        rebuild();
        if (index < 0) return;
        if (expand) {
            int shown = countShown(row);
            if (shown > 0) fireTableRowsInserted(index + 1, index + shown);
        } else if (hidden > 0) {
            fireTableRowsDeleted(index + 1, index + hidden);
        }
        fireTableRowsUpdated(index, index);
    }

    public void addRow(T row) {
        addRow(root, row);
    }

    public void addRow(Expandable parent, T row) {
        addRow(parent, parent.getChildrenCount(), row);
    }

    public void addRow(Expandable parent, int index, T row) {
        adjusting = true;
        try {
            parent.addChild(index, row);
        } finally {
            adjusting = false;
        }
        rebuild();
        int rowIndex = getRowIndex(row);
        if (rowIndex >= 0) {
            int count = 1 + (row instanceof Expandable ? countShown((Expandable) row) : 0);
            fireTableRowsInserted(rowIndex, rowIndex + count - 1);
        } else if (parent instanceof Row && getRowIndex((Row) parent) >= 0) {
            int parentIndex = getRowIndex((Row) parent);
            fireTableRowsUpdated(parentIndex, parentIndex);
        }
    }

    public void removeRow(int index) {
        removeRow(getRowAt(index));
    }

    public void removeRow(Row row) {
        if (row == null || row.getParent() == null) return;
        int index = getRowIndex(row);
        int count = 1 + (row instanceof Expandable ? countShown((Expandable) row) : 0);
        Expandable parent = row.getParent();
        adjusting = true;
        try {
            parent.removeChild(row);
        } finally {
            adjusting = false;
        }
        rebuild();
        if (index >= 0) fireTableRowsDeleted(index, index + count - 1);
    }

    public void moveUpRow(Row row) {
        Expandable parent = row == null ? null : row.getParent();
        if (parent == null) return;
        int childIndex = parent.getChildIndex(row);
        if (childIndex <= 0) return;
        swapChildren(parent, childIndex - 1, childIndex);
    }

    public void moveDownRow(Row row) {
        Expandable parent = row == null ? null : row.getParent();
        if (parent == null) return;
        int childIndex = parent.getChildIndex(row);
        if (childIndex < 0 || childIndex + 1 >= parent.getChildrenCount()) return;
        swapChildren(parent, childIndex, childIndex + 1);
    }

    @SuppressWarnings("unchecked")
    private void swapChildren(Expandable parent, int first, int second) {
        List<Object> children = (List<Object>) parent.getChildren();
        Row upper = (Row) children.get(first);
        Row lower = (Row) children.get(second);
        int start = getRowIndex(upper);
        int length = 2 + countShownBelow(upper) + countShownBelow(lower);
        children.set(first, lower);
        children.set(second, upper);
        rebuild();
        if (start >= 0) fireTableRowsUpdated(start, start + length - 1);
    }

    private int countShownBelow(Row row) {
        return row instanceof Expandable ? countShown((Expandable) row) : 0;
    }

    /** The number of rows shown below the given one (0 when it is collapsed). */
    private int countShown(Expandable row) {
        if (!(row == root || row.isExpanded())) return 0;
        int count = 0;
        for (int i = 0; i < row.getChildrenCount(); i++) {
            Object child = row.getChildAt(i);
            count++;
            if (child instanceof Expandable) count += countShown((Expandable) child);
        }
        return count;
    }

    private static void setFlag(ExpandableRow row, boolean expand) {
        if (row instanceof AbstractExpandableRow) {
            ((AbstractExpandableRow) row).setExpandedFlag(expand);
        } else {
            row.setExpanded(expand);
        }
    }

    private void rebuild() {
        rows.clear();
        rowIndexes.clear();
        collect(root);
    }

    @SuppressWarnings("unchecked")
    private void collect(Expandable parent) {
        int count = parent.getChildrenCount();
        for (int i = 0; i < count; i++) {
            Object child = parent.getChildAt(i);
            if (!(child instanceof Row)) continue;
            rowIndexes.put((Row) child, rows.size());
            rows.add((T) child);
            if (child instanceof Expandable && ((Expandable) child).isExpanded()) collect((Expandable) child);
        }
    }
}
