package com.zendeno.frontend.ui.view.tree.actions;

import com.ui.widgets.ToolbarAction;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import java.awt.event.ActionEvent;

/**
 * Action on the selected path of a tree view; it does nothing while nothing is selected.
 */
public abstract class FilterHelper extends ToolbarAction {

    protected abstract JTree getTree();

    protected abstract void applyTo(TreePath path);

    /**
     * Does nothing without a tree or a selection. With several paths selected, only the first one
     * is used.
     */
    public void actionPerformed(ActionEvent e) {
        JTree tree = getTree();
        TreePath path = tree == null ? null : tree.getSelectionPath();
        if (path != null) {
            applyTo(path);
        }
    }
}
