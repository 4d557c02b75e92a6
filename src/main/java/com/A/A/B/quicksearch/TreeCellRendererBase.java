package com.A.A.B.quicksearch;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Tree cell renderer that marks the quick search text in the matched node.
 */
public class TreeCellRendererBase extends DefaultTreeCellRenderer {
    private String searchText;
    private TreePath searchPath;
    private boolean highlighted;
    private boolean matched;
    /**
     * One range object is reused for every rendered node.
     */
    private TextMatcher.MatchRange range = new TextMatcher.MatchRange();

    /**
     * Sets the matched node and the text to mark in it.
     */
    public void setSearch(String searchText, TreePath searchPath) {
        this.searchText = searchText;
        this.searchPath = searchPath;
    }

    public void clearSearch() {
        searchText = null;
        searchPath = null;
    }

    /**
     * Returns the highlighting mode passed to the text matcher.
     */
    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Sets the highlighting mode passed to the text matcher.
     */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        matched = false;
        if (searchText != null && searchPath != null && tree != null && searchPath.getLastPathComponent() == value) {
            TextMatcher.findRange(getText(), searchText, range, highlighted);
            matched = true;
        }
        return this;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // The mark is painted over the node text after the superclass draws it.
        if (matched && range.isFound()) {
            HighlightPainter.paintHighlight(g, this, range);
        }
    }
}
