package com.zendeno.frontend.chart.common.navigation;

import java.util.Stack;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A view that navigates a tree step by step (a tree map zoomed into a node), whose navigation
 * state can be saved and restored.
 */
public interface NavigationView {

    /** The nodes navigated through before the current one. */
    void setHistory(Stack<DefaultMutableTreeNode> history);

    /** The node the view shows; null for the root. */
    void setCurrent(DefaultMutableTreeNode current);

    /**
     * The node marked in the view, which may differ from the current node the view shows.
     */
    void setSelected(DefaultMutableTreeNode selected);

    void repaint();
}
