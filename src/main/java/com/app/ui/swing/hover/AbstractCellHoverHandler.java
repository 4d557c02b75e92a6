package com.app.ui.swing.hover;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Follows the mouse over the rows of a tree. When the content under the mouse (the hover
 * component) is wider than the place it has (the hover bounds), the tree paints it over the row at
 * its full width, on the hover renderer as background. Subclasses narrow a row down to a part of it
 * through the hover column hooks.
 */
public class AbstractCellHoverHandler {
    private final JTree tree;
    private final CellRendererPane rendererPane = new CellRendererPane();
    private int hoverRow = -1;
    private boolean hoverVisible;
    private int scrollMode = JViewport.BLIT_SCROLL_MODE;

    public AbstractCellHoverHandler(JTree tree) {
        this.tree = tree;
        MouseAdapter mouseHandler = new MouseAdapter() {
            public void mouseMoved(MouseEvent e) {
                moved(e.getX(), e.getY());
            }

            public void mouseDragged(MouseEvent e) {
                exited();
            }

            public void mouseExited(MouseEvent e) {
                exited();
            }
        };
        tree.addMouseListener(mouseHandler);
        tree.addMouseMotionListener(mouseHandler);
        tree.addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0) applyScrollMode();
            }
        });
    }

    protected JTree getTree() {
        return tree;
    }

    public int getHoverRow() {
        return hoverRow;
    }

    public boolean isHoverVisible() {
        return hoverVisible;
    }

    private void moved(int x, int y) {
        int row = tree.getRowForLocation(x, y);
        if (row < 0) {
            exited();
            return;
        }
        boolean repaintOld = hoverRow >= 0 && shouldRepaintOnExit(row, x, y);
        boolean repaintNew = shouldRepaintOnEnter(row, x, y);
        if (repaintOld) repaintHover();
        if (row != hoverRow) {
            clearHoverColumn();
            hoverRow = row;
        }
        updateHoverColumn(row, x, y);
        hoverVisible = true;
        if (repaintOld || repaintNew) repaintHover();
    }

    private void exited() {
        if (hoverRow < 0) return;
        repaintHover();
        clearHoverColumn();
        hoverRow = -1;
        hoverVisible = false;
    }

    private void repaintHover() {
        Rectangle bounds = getBounds();
        if (bounds != null) tree.repaint(0, bounds.y, tree.getWidth(), bounds.height);
    }

    /** Called for every move over a row, after the row is recorded. */
    protected void updateHoverColumn(int row, int x, int y) {
    }

    /** Whether moving onto the given place needs the hover area repainted. */
    protected boolean shouldRepaintOnEnter(int row, int x, int y) {
        return row != hoverRow;
    }

    /** Whether moving to the given place needs the old hover area repainted. */
    protected boolean shouldRepaintOnExit(int row, int x, int y) {
        return row != hoverRow;
    }

    /** Called when the mouse leaves the row. */
    protected void clearHoverColumn() {
    }

    /** The area to repaint when the hover changes. */
    protected Rectangle getBounds() {
        return getHoverBounds();
    }

    /** The place the hover component has in the tree. */
    protected Rectangle getHoverBounds() {
        return hoverRow < 0 ? null : tree.getRowBounds(hoverRow);
    }

    /** The content shown over the hover bounds: the tree's renderer, set up for the hover row. */
    protected Component getHoverComponent() {
        TreePath path = tree.getPathForRow(hoverRow);
        if (path == null) return null;
        Object value = path.getLastPathComponent();
        return tree.getCellRenderer().getTreeCellRendererComponent(tree, value, tree.isRowSelected(hoverRow),
                tree.isExpanded(hoverRow), tree.getModel().isLeaf(value), hoverRow, false);
    }

    /** The component painted behind the hover component, or null for none. */
    protected JComponent getHoverRenderer() {
        return null;
    }

    /**
     * Paints the hover component over the tree where it is wider than its bounds; the tree calls
     * this after painting itself.
     */
    public void paintHover(Graphics g) {
        if (!hoverVisible || hoverRow < 0 || hoverRow >= tree.getRowCount()) return;
        Rectangle bounds = getHoverBounds();
        if (bounds == null) return;
        Component component = getHoverComponent();
        if (component == null) return;
        Dimension size = component.getPreferredSize();
        if (size.width <= bounds.width) return;
        // the renderer pane takes the component from the renderer it is a part of: it goes back there
        Container parent = component.getParent();
        int index = parent == null ? -1 : parent.getComponentZOrder(component);
        JComponent background = getHoverRenderer();
        if (background != null) {
            rendererPane.paintComponent(g, background, tree, bounds.x, bounds.y, size.width, bounds.height, true);
        }
        rendererPane.paintComponent(g, component, tree, bounds.x, bounds.y, size.width, bounds.height, true);
        rendererPane.removeAll();
        if (parent != null) parent.add(component, index);
    }

    /** Smooth scrolling copies the visible pixels (blitting); without it the viewport repaints. */
    public void setSmoothScrolling(boolean smooth) {
        setScrollMode(smooth ? JViewport.BLIT_SCROLL_MODE : JViewport.SIMPLE_SCROLL_MODE);
    }

    /** The scroll mode of the viewport that shows the tree (a JViewport constant). */
    public void setScrollMode(int scrollMode) {
        this.scrollMode = scrollMode;
        applyScrollMode();
    }

    private void applyScrollMode() {
        Container parent = SwingUtilities.getAncestorOfClass(JViewport.class, tree);
        if (parent != null) ((JViewport) parent).setScrollMode(scrollMode);
    }
}
