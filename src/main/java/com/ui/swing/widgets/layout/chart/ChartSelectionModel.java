package com.ui.swing.widgets.layout.chart;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreeNode;

/**
 * The selected node of a tree map. Setting another node tells the change listeners.
 */
public class ChartSelectionModel {
    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
    private TreeNode selectedNode;

    public TreeNode getSelectedNode() {
        return selectedNode;
    }

    public void setSelectedNode(TreeNode node) {
        // Compared by identity, so setting the same node again notifies nobody.
        if (node == selectedNode) {
            return;
        }
        selectedNode = node;
        fireStateChanged();
    }

    /**
     * Adding a listener twice notifies it twice, and each remove takes away one registration.
     */
    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    public void fireStateChanged() {
        ChangeEvent event = new ChangeEvent(this);
        // Iterates over a copy so a listener may add or remove listeners, for example through
        // LayoutPanel.dispose, while being notified.
        for (ChangeListener listener : new ArrayList<ChangeListener>(listeners)) {
            listener.stateChanged(event);
        }
    }
}
