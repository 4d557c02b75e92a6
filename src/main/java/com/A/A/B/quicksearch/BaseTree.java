package com.A.A.B.quicksearch;

import com.app.ui.swing.hover.AbstractCellHoverHandler;

import java.awt.Graphics;

import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.TreeModel;

/**
 * A tree that shows rows too wide for the view in full under the mouse, and whose key bindings can
 * be suppressed while a quick search takes the keys.
 */
public class BaseTree extends JTree implements SearchAware {
    private AbstractCellHoverHandler hoverHandler;
    private boolean suppressed;
    private boolean sortAscending = true;
    private int sortLevel;

    public BaseTree(TreeModel model) {
        super(model);
        hoverHandler = createHoverHandler();
    }

    /**
     * Runs from the constructor, before a subclass's own fields are set.
     */
    protected AbstractCellHoverHandler createHoverHandler() {
        return new AbstractCellHoverHandler(this);
    }

    public AbstractCellHoverHandler getHoverHandler() {
        return hoverHandler;
    }

    public void setSmoothScrolling(boolean smooth) {
        hoverHandler.setSmoothScrolling(smooth);
    }

    /** Reports no condition for any keystroke while suppressed. */
    @Override
    public int getConditionForKeyStroke(KeyStroke stroke) {
        return suppressed ? UNDEFINED_CONDITION : super.getConditionForKeyStroke(stroke);
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    /** The number of clicks that expand or collapse a node (0: none). */
    public void setExpandClickCount(int count) {
        setToggleClickCount(count);
    }

    public void setExpandsOnSelect(boolean expands) {
        setExpandsSelectedPaths(expands);
    }

    /** While a search runs, the tree's own key bindings step aside. */
    public void setSearchActive(boolean active) {
        setSuppressed(active);
    }

    public boolean isSortAscending() {
        return sortAscending;
    }

    public void setSortAscending(boolean sortAscending) {
        this.sortAscending = sortAscending;
    }

    public int getSortLevel() {
        return sortLevel;
    }

    public void setSortLevel(int sortLevel) {
        this.sortLevel = sortLevel;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (hoverHandler != null) hoverHandler.paintHover(g);
    }
}
