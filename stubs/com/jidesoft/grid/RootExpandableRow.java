/* Stands in for JIDE Grids' RootExpandableRow (commercial, served by no registry): the hidden root above a tree table's top-level rows. */
package com.jidesoft.grid;

import java.util.ArrayList;

public class RootExpandableRow extends DefaultExpandableRow {
    private final TreeTableModel<?> model;

    public RootExpandableRow(TreeTableModel<?> model) {
        this.model = model;
        _children = new ArrayList<Object>();
        setExpandedFlag(true);
    }

    public TreeTableModel<?> getModel() {
        return model;
    }

    public Object getValueAt(int columnIndex) {
        return null;
    }

    public boolean isExpanded() {
        return true;
    }

    public void setExpanded(boolean expanded) {
    }
}
