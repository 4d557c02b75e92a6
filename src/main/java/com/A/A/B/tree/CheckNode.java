/*
 * Adapts a CheckableItem as a Swing tree node. The item serves both as the node's user object and
 * as the delegate for check state, icons, text and flags. setChecked forwards to the item, then
 * tells the model the node changed so the view repaints it. When the call is recursive, setChecked
 * pushes the same state down to every child. Ordering and toString both use the item's text.
 */
package com.A.A.B.tree;

import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class CheckNode extends DefaultMutableTreeNode
        implements CheckableItem, Comparable {

    // Checkability and selectability come from the wrapped item; a node
    // without an item counts as both checkable and selectable.
    private DefaultTreeModel model;

    private CheckableItem item;

    public CheckNode(DefaultTreeModel model, CheckableItem item) {
        super(item);
        this.model = model;
        this.item = item;
    }

    public DefaultTreeModel getModel() {
        return model;
    }

    public boolean isChecked() {
        return item.isChecked();
    }

    public boolean isSelectable() {
        return item == null ? true : item.isSelectable();
    }

    /**
     * A node that is not checkable returns before recursing, so its descendants keep their state
     * even when recursive is true.
     */
    public void setChecked(boolean isChecked, boolean recursive) {
        if (!isCheckable()) {
            return;
        }
        if (item != null) {
            item.setChecked(isChecked, recursive);
        }
        // Without a model, the item's state still changes but no repaint is requested.
        if (model != null) {
            model.nodeChanged(this);
        }
        // The inherited children vector stays null for a node that never had a child, hence the
        // check.
        if (recursive && children != null) {
            Iterator iter = children.iterator();
            while (iter.hasNext()) {
                // Every child must be a CheckNode; any other node type here throws
                // ClassCastException.
                CheckNode child = (CheckNode) iter.next();
                child.setChecked(isChecked, recursive);
            }
        }
    }

    public Icon getCheckedIcon() {
        return item.getCheckedIcon();
    }

    public Icon getUncheckedIcon() {
        return item.getUncheckedIcon();
    }

    public Icon getDisabledIcon() {
        return item.getDisabledIcon();
    }

    public String getText() {
        return item.getText();
    }

    public boolean isExpandable() {
        return item.isExpandable();
    }

    public boolean isCheckable() {
        return item == null ? true : item.isCheckable();
    }

    /**
     * Orders nodes by text with String.compareTo, so the order is case-sensitive and o must be a
     * CheckNode.
     */
    public int compareTo(Object o) {
        CheckNode other = (CheckNode) o;
        return getText().compareTo(other.getText());
    }

    public String toString() {
        return getText();
    }
}
