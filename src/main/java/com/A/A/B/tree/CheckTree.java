/*
 * Shows a flat list of CheckableItems as CheckNode children of a hidden root. It keeps a dirty
 * flag and a set of ChangeListeners. setItems replaces every child and clears the flag. Items such
 * as CheckableValue set the flag and call fireChanged through the package-private hooks when their
 * state changes. getItems reads the user objects back in display order.
 */
package com.A.A.B.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

//
// Tree supporting check box settings.
//
public class CheckTree extends ToggleTree {
    private boolean dirty = false;
    /**
     * Being a set, a listener added twice is notified once, and notification order is not defined.
     */
    private Set<ChangeListener> listeners = new HashSet<ChangeListener>();

    public CheckTree() {
        // The plain root is hidden and shows no handle, so the items appear as top-level rows.
        super(new DefaultTreeModel(new DefaultMutableTreeNode()));
        setShowsRootHandles(false);
        setRootVisible(false);
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    public boolean isDirty() {
        return dirty;
    }

    void setDirty(boolean tf) {
        dirty = tf;
    }

    public void setItems(List<? extends CheckableItem> items) {
        dirty = false;
        try {
            // Any cell edit in progress ends before its node is removed; a failure there is
            // ignored so the replacement still happens.
            stopEditing();
        } catch (Exception e) {/* ignore error */
        }
        DefaultTreeModel model = (DefaultTreeModel) getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        root.removeAllChildren();
        for (CheckableItem item : items) {
            root.add(new CheckNode(model, item));
        }
        // Makes the view reload the root's whole subtree; without it the tree would keep showing
        // the old rows.
        model.nodeStructureChanged(root);
    }

    @SuppressWarnings("unchecked")
    public List<CheckableItem> getItems() {
        DefaultMutableTreeNode root =
                (DefaultMutableTreeNode) getModel().getRoot();
        List<CheckableItem> list =
                new ArrayList<CheckableItem>(root.getChildCount());
        for (int i = 0; i < root.getChildCount(); i++) {
            // Assumes each child was added by setItems; any other node type fails the cast.
            CheckNode node = (CheckNode) root.getChildAt(i);
            list.add((CheckableItem) node.getUserObject());
        }
        return list;
    }

    /**
     * Builds one event with the given source and delivers it to each registered listener in turn.
     */
    void fireChanged(Object source) {
        ChangeEvent event = new ChangeEvent(source);
        for (ChangeListener listener : listeners) {
            listener.stateChanged(event);
        }
    }
}
