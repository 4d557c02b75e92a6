package com.app.ui.widgets.table;

import javax.swing.JTable;

/**
 * A table whose views sort it by column; it keeps the sort direction and the level sorting starts
 * at.
 */
public class SortableTable extends JTable {
    private boolean sortAscending = true;
    private int sortLevel;

    public boolean isSortAscending() {
        return sortAscending;
    }

    public void setSortAscending(boolean sortAscending) {
        this.sortAscending = sortAscending;
    }

    public int getSortLevel() {
        return sortLevel;
    }

    public void setSortLevel(int sortLevel) {
        this.sortLevel = sortLevel;
    }
}
