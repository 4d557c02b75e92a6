package com.ui.widgets.tree;

/**
 * A tree node that gives its own label.
 */
public interface LabelProvider {
    /**
     * The text the tree shows for this node.
     */
    String getLabel();
}
