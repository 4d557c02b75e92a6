/*
 * Stands in for JIDE Grids' AbstractExpandableRow (commercial, served by no registry): a row of a tree table
 * that keeps its parent and expansion state and does the child bookkeeping on top of getChildren/setChildren.
 * Changes made on a row that sits in a TreeTableModel are reported to that model.
 */
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractExpandableRow implements ExpandableRow {
    private Expandable parent;
    private boolean expanded;
    private boolean expandable = true;

    public Expandable getParent() {
        return parent;
    }

    public void setParent(Expandable parent) {
        this.parent = parent;
    }

    public int getLevel() {
        if (this instanceof RootExpandableRow) return -1; // the hidden root: its children are the top level, 0
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public Node getPreviousSibling() {
        if (parent == null) return null;
        int index = parent.getChildIndex(this);
        return index > 0 ? (Node) parent.getChildAt(index - 1) : null;
    }

    public Node getNextSibling() {
        if (parent == null) return null;
        int index = parent.getChildIndex(this);
        return index >= 0 && index + 1 < parent.getChildrenCount() ? (Node) parent.getChildAt(index + 1) : null;
    }

    public void setValueAt(Object value, int columnIndex) {
    }

    public boolean isCellEditable(int columnIndex) {
        return false;
    }

    public Class<?> getCellClassAt(int columnIndex) {
        return null;
    }

    public ConverterContext getConverterContextAt(int columnIndex) {
        return null;
    }

    public EditorContext getEditorContextAt(int columnIndex) {
        return null;
    }

    public void cellUpdated(int columnIndex) {
        rowUpdated();
    }

    public void rowUpdated() {
        TreeTableModel<?> model = TreeTableModel.of(this);
        if (model != null) {
            int index = model.getRowIndex(this);
            if (index >= 0) model.fireTableRowsUpdated(index, index);
        }
    }

    public boolean isExpandable() {
        return expandable;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        if (this.expanded == expanded) return;
        TreeTableModel<?> model = TreeTableModel.of(this);
        if (model != null && !model.isAdjusting()) {
            model.expandRow(this, expanded);
        } else {
            this.expanded = expanded;
        }
    }

    /** Sets the flag alone, for the model that reports the change itself. */
    void setExpandedFlag(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean hasChildren() {
        return getChildrenCount() > 0;
    }

    public int getChildrenCount() {
        List<?> children = getChildren();
        return children == null ? 0 : children.size();
    }

    public Object getChildAt(int index) {
        List<?> children = getChildren();
        return children == null || index < 0 || index >= children.size() ? null : children.get(index);
    }

    public int getChildIndex(Object child) {
        List<?> children = getChildren();
        if (children == null) return -1;
        // identity, so rows with equal values stay apart
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) == child) return i;
        }
        return -1;
    }

    public Object addChild(Object child) {
        return addChild(getChildrenCount(), child);
    }

    @SuppressWarnings("unchecked")
    public Object addChild(int index, Object child) {
        List<Object> children = (List<Object>) getChildren();
        if (children == null) {
            children = new ArrayList<Object>();
            setChildren(children);
            children = (List<Object>) getChildren();
        }
        children.add(index < 0 || index > children.size() ? children.size() : index, child);
        if (child instanceof Node) ((Node) child).setParent(this);
        structureChanged();
        return child;
    }

    public boolean removeChild(Object child) {
        int index = getChildIndex(child);
        if (index < 0) return false;
        getChildren().remove(index);
        if (child instanceof Node && ((Node) child).getParent() == this) ((Node) child).setParent(null);
        structureChanged();
        return true;
    }

    public void removeAllChildren() {
        List<?> children = getChildren();
        if (children == null) return;
        for (Object child : children) {
            if (child instanceof Node && ((Node) child).getParent() == this) ((Node) child).setParent(null);
        }
        children.clear();
        structureChanged();
    }

    /** Tells the model that holds this row, if any, that rows came or went. */
    protected void structureChanged() {
        TreeTableModel<?> model = TreeTableModel.of(this);
        if (model != null && !model.isAdjusting()) model.refresh();
    }

    public String toString() {
        Object value = getValueAt(0);
        return value == null ? super.toString() : value.toString();
    }
}
