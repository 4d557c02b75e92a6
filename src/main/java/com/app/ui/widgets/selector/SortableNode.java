/*
 * A base tree node ordered by its toString text, case-sensitively. A null text is treated as
 * empty, so such nodes sort first.
 */
package com.app.ui.widgets.selector;

import javax.swing.tree.DefaultMutableTreeNode;

public abstract class SortableNode extends DefaultMutableTreeNode implements Comparable<SortableNode> {
    public SortableNode() {
        super();
    }
    public SortableNode(Object userObject) {
        super(userObject);
    }
    public int compareTo( SortableNode o) {
        String mine = toString() == null ? "" : toString();
        String theirs = o.toString() == null ? "" : o.toString();
        return mine.compareTo(theirs);
    }
}
