package com.app.ui.swing.tree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * A tree node with metrics (size, time, depth) and texts for display and tooltip.
 */
public class MetricsTreeNode extends DefaultMutableTreeNode {
    private MetricsState metrics;

    public MetricsTreeNode() {
    }

    public MetricsTreeNode(Object userObject) {
        super(userObject);
    }

    /**
     * Starts the node with fresh metrics.
     */
    protected void initNode() {
        metrics = new MetricsState();
    }

    /**
     * Adds the child at the end.
     */
    public void appendNode(MutableTreeNode child) {
        add(child);
    }

    public MetricsState getMetrics() {
        if (metrics == null) metrics = new MetricsState();
        return metrics;
    }

    public MetricsState getAnnotations() {
        return getMetrics();
    }

    public String getDisplayName() {
        return toString();
    }

    public String getTooltipText() {
        return null;
    }

    /**
     * Whether the node shows details beyond its name.
     */
    protected boolean isDetailed() {
        return false;
    }

    /**
     * A copy shares the user object but not the metrics.
     */
    public Object clone() {
        MetricsTreeNode copy = (MetricsTreeNode) super.clone();
        copy.metrics = null;
        return copy;
    }
}
