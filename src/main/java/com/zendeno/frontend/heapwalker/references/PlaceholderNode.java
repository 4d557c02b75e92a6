package com.zendeno.frontend.heapwalker.references;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Place holder for loading references.
 */
public class PlaceholderNode extends DefaultMutableTreeNode {
    /**
     * Constructor.
     */
    public PlaceholderNode() {
        // The text appears until the real children replace this node.
        super("Expecting data");
    }
}
