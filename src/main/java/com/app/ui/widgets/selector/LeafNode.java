/*
 * A node that sorts before any non-leaf node, and among leaves sorts by text through SortableNode.
 */
package com.app.ui.widgets.selector;

public class LeafNode extends SortableNode {
    public LeafNode(String value) {
        super(value);
    }

    @Override
    public int compareTo( SortableNode o) {
        if (! (o instanceof LeafNode)) return -1;
        else return super.compareTo(o);
    }
}
