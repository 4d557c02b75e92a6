package com.A.A.B.tree2;

import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.RootExpandableRow;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * The path of a row in a tree table: its ancestors from the top level down, and the row itself.
 * Two paths are equal when their rows are equal one by one, so a path found before the rows were
 * rebuilt still matches rows of equal value.
 */
public class TableSupport {
    private final ExpandableRow[] rows;

    public TableSupport(ExpandableRow[] rows) {
        this.rows = rows;
    }

    /**
     * The path of the row; empty for null or the root.
     */
    public static TableSupport of(ExpandableRow row) {
        LinkedList<ExpandableRow> path = new LinkedList<ExpandableRow>();
        for (Expandable node = row; node instanceof ExpandableRow && !(node instanceof RootExpandableRow); node = node.getParent()) {
            path.addFirst((ExpandableRow) node);
        }
        return new TableSupport(path.toArray(new ExpandableRow[path.size()]));
    }

    public static TableSupport forRow(ExpandableRow row) {
        return of(row);
    }

    public static TableSupport fromRow(ExpandableRow row) {
        return of(row);
    }

    public static TableSupport getRowPath(ExpandableRow row) {
        return of(row);
    }

    public ExpandableRow[] getRows() {
        return rows;
    }

    public int getLength() {
        return rows.length;
    }

    public int getDepth() {
        return getLength();
    }

    /**
     * The row the path leads to, or null for an empty path.
     */
    public ExpandableRow getLastRow() {
        return rows.length == 0 ? null : rows[rows.length - 1];
    }

    public ExpandableRow getRow() {
        return getLastRow();
    }

    /**
     * The path itself, or null when it is empty (no row).
     */
    public TableSupport getSelection() {
        return rows.length == 0 ? null : this;
    }

    /**
     * The path of the row's parent: rows with the same key are siblings.
     */
    public TableSupport getKey() {
        return new TableSupport(rows.length == 0 ? rows : Arrays.copyOf(rows, rows.length - 1));
    }

    public boolean equals(Object o) {
        return o instanceof TableSupport && Arrays.equals(rows, ((TableSupport) o).rows);
    }

    public int hashCode() {
        return Arrays.hashCode(rows);
    }
}
