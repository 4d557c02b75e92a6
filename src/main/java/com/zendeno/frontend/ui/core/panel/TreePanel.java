package com.zendeno.frontend.ui.core.panel;

import com.zendeno.frontend.ui.view.treemap.TreeMapPanel;

import java.awt.Color;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Decides the size, the label and the color of the cells of a tree map. By default every node
 * counts as one and is labelled with its string form.
 */
public class TreePanel {
    /**
     * One color per depth, repeating every four levels. Depth 5 uses 5 % 4 = 1, the green.
     */
    private static final Color[] LEVEL_COLORS = {
        new Color(204, 224, 255), new Color(204, 255, 204), new Color(255, 240, 200), new Color(255, 214, 214)
    };

    private TreeMapPanel panel;

    public TreePanel(TreeMapPanel panel) {
        this.panel = panel;
    }

    public TreeMapPanel getPanel() {
        return panel;
    }

    /**
     * Every node counts as one, so siblings split their parent's area equally. TreeMapPanel counts
     * negative values as zero.
     */
    public long getValue(DefaultMutableTreeNode node) {
        return 1;
    }

    public String getLabel(DefaultMutableTreeNode node) {
        return String.valueOf(node);
    }

    public Color getColor(DefaultMutableTreeNode node, int depth) {
        // depth must not be negative, or the index is out of range. TreeMapPanel starts at 0.
        return LEVEL_COLORS[depth % LEVEL_COLORS.length];
    }
}
