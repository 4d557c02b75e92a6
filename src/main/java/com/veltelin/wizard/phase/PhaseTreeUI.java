package com.veltelin.wizard.phase;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

/**
 * A tree look for the phase sidebar: no lines and no expand handles, as the phases always show.
 */
class PhaseTreeUI extends BasicTreeUI {
    /**
     * Empty overrides: no connecting lines are drawn.
     */
    protected void paintHorizontalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds, TreePath path,
                                            int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
    }

    protected void paintVerticalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, TreePath path) {
    }

    protected void paintExpandControl(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds, TreePath path,
                                      int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
    }

    /**
     * No expand handle is ever painted.
     */
    protected boolean shouldPaintExpandControl(TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
        return false;
    }

    public void installUI(JComponent c) {
        super.installUI(c);
        // Set after super.installUI, which would otherwise leave the indents from the
        // look-and-feel defaults. The values are in pixels.
        setLeftChildIndent(8);
        setRightChildIndent(4);
    }
}
