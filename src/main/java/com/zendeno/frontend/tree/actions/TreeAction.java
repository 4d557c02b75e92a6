/*
 * Base for toolbar actions that work on the selected path of a JTree supplied through setTree.
 * actionPerformed does nothing while no tree is set or nothing is selected. Subclasses either
 * implement performOnPath directly or call applyToSubtree with an applyToNode hook.
 */
package com.zendeno.frontend.tree.actions;

import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public abstract class TreeAction extends ToolbarAction {
    private JTree tree;
    /**
     * Set to true just around performOnPath and readable through isRunning.
     */
    private boolean running = false;

    public boolean isRunning() {
        return running;
    }

    public void setTree(JTree tree) {
        this.tree = tree;
    }

    public TreeAction() {
        // Actions start disabled here.
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        if (tree == null) {
            return;
        }
        running = true;
        TreePath selectionPath = tree.getSelectionPath();
        if (selectionPath != null) {
            performOnPath(selectionPath);
        }
        running = false;
    }

    public abstract void performOnPath(TreePath selectionPath);

    protected JTree getTree() {
        return tree;
    }

    // calls applyToNode for the selected node and all of its descendants
    protected void applyToSubtree(TreePath selectionPath) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
        applyToNode(root);
        // depthFirstEnumeration yields nodes in postorder, children before their parent.
        Enumeration depthFirstEnumeration = root.depthFirstEnumeration();
        while (depthFirstEnumeration.hasMoreElements()) {
            applyToNode((DefaultMutableTreeNode)depthFirstEnumeration.nextElement());
        }
    }

    protected void applyToNode(DefaultMutableTreeNode node) { }
}
