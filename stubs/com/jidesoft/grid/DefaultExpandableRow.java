/* Stands in for JIDE Grids' DefaultExpandableRow (commercial, served by no registry): an expandable row that keeps its children in a list. */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

public abstract class DefaultExpandableRow extends AbstractExpandableRow {
    protected List<Object> _children;

    public List<?> getChildren() {
        return _children;
    }

    @SuppressWarnings("unchecked")
    public void setChildren(List<?> children) {
        _children = children == null ? null : (List<Object>) children;
        if (_children != null) {
            for (Object child : _children) {
                if (child instanceof Node) ((Node) child).setParent(this);
            }
        }
        structureChanged();
    }

    public Object addChild(int index, Object child) {
        if (_children == null) _children = new ArrayList<Object>();
        return super.addChild(index, child);
    }
}
