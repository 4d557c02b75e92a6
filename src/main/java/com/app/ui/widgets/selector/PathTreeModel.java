package com.app.ui.widgets.selector;

import javax.swing.tree.DefaultTreeModel;

/**
 * Tree model whose nodes are addressed by arrays of name segments, created on demand.
 */
public class PathTreeModel extends DefaultTreeModel {

    public PathTreeModel() {
        super(new RootNode());
    }

    /**
     * Resolves every segment but the last, creating missing nodes, and returns the parent node for
     * the final segment.
     */
    public SortableNode findNode(String[] path) {
        // Hierarchy must be rooted with a "Root" node
        RootNode root = (RootNode) this.root;

        // The cast throws ClassCastException if the root was replaced by a node that is not a
        // RootNode.
        return walkPath(path, root);
    }

    /**
     * For a path of length 0 or 1 the loop does not run and the given node is returned unchanged.
     */
    protected SortableNode walkPath(String[] path, SortableNode node) {

        // Walk down the path, leaving out its last element
        for (int i = 0; i < path.length-1; ++i) {
            node = findOrAddChild(path[i], node);
        }
        return node;
    }

    /**
     * Matches children by toString(); the first equal name wins, so duplicate names later in the
     * list are never reached.
     */
    protected SortableNode findOrAddChild(String path, SortableNode node) {
        // Look for a child with a matching name
        int i;
        int cnt = node.getChildCount();
        for (i = 0; i < cnt; ++i) {
            SortableNode tempNode = (SortableNode) node.getChildAt(i);
            if (tempNode.toString().equals(path)) {
                node = tempNode;
                break;
            }
        }

        // If no child is found with a matching value, create a new one
        if (i == cnt) {
            LeafNode tempNode = new LeafNode(path);
            // Appends at the end rather than in sorted order.
            node.add(tempNode);
            node = tempNode;
        }
        return node;
    }

    
    /**
     * Inserts before the first child that compares greater, keeping existing children in order;
     * equal names go after existing ones.
     */
    protected void insertSorted(SortableNode node, SortableNode root) {
        // Insert the new node in sorted order
        int i;
        int childCount = root.getChildCount();
        for (i = 0; i < childCount; ++i) {
            SortableNode child = (SortableNode) root.getChildAt(i);
            if ( node.compareTo(child) < 0) {
                root.insert(node,i);
                break;
            }
        }
        if (i == childCount) {
            root.add(node);
        }
    }
}
