package com.zendeno.frontend.ui.view.treemap;

import com.zendeno.frontend.ui.core.panel.TreePanel;
import com.zendeno.frontend.ui.views.modes.ViewMenuBuilder;
import com.zendeno.frontend.views.common.view.model.CostColumn;
import com.app.ui.html.HtmlRenderable;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Shows the nodes of a tree as nested rectangles whose areas follow the values of the nodes. A
 * click selects a node, a double click zooms into it.
 */
public class TreeMapPanel extends JComponent implements CostColumn.Owner, com.zendeno.frontend.chart.common.navigation.NavigationView {
    /**
     * Depths 0 to 3 below the shown root are painted. Deeper nodes are neither drawn nor
     * clickable.
     */
    private static final int MAX_DEPTH = 4;
    private static final int LABEL_MIN_WIDTH = 30;

    private JTree tree;
    private TreePanel layoutBuilder;
    private DefaultMutableTreeNode zoomRoot;
    private DefaultMutableTreeNode selected;
    /** The nodes zoomed into before the current one (zoomOut goes back to the last of them). */
    private java.util.Stack<DefaultMutableTreeNode> history = new java.util.Stack<DefaultMutableTreeNode>();
    /**
     * Refilled on every paint, and also by getImage at the image's size. nodeAt answers for
     * whichever layout was painted last.
     */
    private List<Cell> cells = new ArrayList<Cell>();
    private CostColumn cost = new CostColumn(this, "cost", "Size by Value", "Size the cells by the value of the nodes");
    private CostColumn count = new CostColumn(this, "count", "Size by Count", "Size the cells by the count of the nodes");
    private CostColumn secondary = new CostColumn(this, "self", "Size by Inherent Value", "Size the cells by the inherent value of the nodes");
    private CostColumn tertiary = new CostColumn(this, "uniform", "Uniform Size", "Give all cells of a level the same size");
    private CostColumn measure = cost;

    private static class Cell {
        DefaultMutableTreeNode node;
        Rectangle bounds;

        Cell(DefaultMutableTreeNode node, Rectangle bounds) {
            this.node = node;
            this.bounds = bounds;
        }
    }

    public TreeMapPanel(JTree tree) {
        this.tree = tree;
        layoutBuilder = createLayoutBuilder();
        setOpaque(true);
        setBackground(Color.white);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                DefaultMutableTreeNode node = nodeAt(e.getX(), e.getY());
                if (node != null) {
                    select(node);
                    // The first click of a double click has already selected the node. A leaf is
                    // only selected, since there is nothing to zoom into.
                    if (e.getClickCount() == 2 && !node.isLeaf()) {
                        zoom(node);
                    }
                    repaint();
                }
            }
        });
    }

    public JTree getTree() {
        return tree;
    }

    public CostColumn getCost() {
        return cost;
    }

    public CostColumn getCount() {
        return count;
    }

    public CostColumn getSecondary() {
        return secondary;
    }

    public CostColumn getTertiary() {
        return tertiary;
    }

    public CostColumn getMeasure() {
        return measure;
    }

    public void setMeasure(CostColumn measure) {
        this.measure = measure;
        repaint();
    }

    /**
     * The tree map painted into an image of the current size, at least 800 by 600 pixels.
     */
    public BufferedImage getImage() {
        // Never smaller than 800 by 600, so a hidden or small panel still exports a usable map.
        // The image then differs from the screen.
        int width = Math.max(getWidth(), 800);
        int height = Math.max(getHeight(), 600);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            paintMap(g, width, height);
        } finally {
            g.dispose();
        }
        return image;
    }

    /**
     * Parts of an HTML export that belong to the tree map besides its image.
     */
    public List<HtmlRenderable> getRenderables() {
        return new ArrayList<HtmlRenderable>();
    }

    protected TreePanel createLayoutBuilder() {
        return new TreePanel(this);
    }

    protected ViewMenuBuilder createMenuBuilder() {
        return null;
    }

    private void showPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            DefaultMutableTreeNode node = nodeAt(e.getX(), e.getY());
            if (node != null) {
                select(node);
            }
            ViewMenuBuilder menu = createMenuBuilder();
            if (menu != null) {
                menu.show(this, e.getX(), e.getY());
            }
        }
    }

    protected TreePanel getLayoutBuilder() {
        return layoutBuilder;
    }

    /**
     * The node whose children fill the panel: the zoomed node or the root of the tree.
     */
    public DefaultMutableTreeNode getRoot() {
        if (zoomRoot != null) {
            return zoomRoot;
        }
        // Assumes the model root is a DefaultMutableTreeNode, or the cast fails. A null root
        // paints an empty map.
        return (DefaultMutableTreeNode)tree.getModel().getRoot();
    }

    public DefaultMutableTreeNode getSelectedNode() {
        return selected;
    }

    public void select(DefaultMutableTreeNode node) {
        selected = node;
        repaint();
    }

    public void clearSelection() {
        selected = null;
        zoomRoot = null;
        // Also drops the zoom and its history, not just the selection.
        history.clear();
        repaint();
    }

    /**
     * Zooms into a node; the node shown before goes onto the history.
     */
    public void zoom(DefaultMutableTreeNode node) {
        // Nothing is pushed on the first zoom from the tree root or when zooming into the same
        // node. Root → A → B leaves the history [A].
        if (node != zoomRoot && zoomRoot != null) {
            history.push(zoomRoot);
        }
        zoomRoot = node;
        repaint();
    }

    /**
     * Zooms out to the node shown before (from the history), or to the parent of the zoomed node.
     */
    public void zoomOut() {
        if (!history.isEmpty()) {
            zoomRoot = history.pop();
            repaint();
        } else if (zoomRoot != null) {
            // With an empty history this walks up through the parents. The tree root's parent is
            // null, which shows the whole tree again.
            zoomRoot = (DefaultMutableTreeNode)zoomRoot.getParent();
            repaint();
        }
    }

    /** The node zoomed into; null when the map shows the root of the tree. */
    public DefaultMutableTreeNode getCurrentState() {
        return zoomRoot;
    }

    /** The nodes zoomed into before the current one. */
    public java.util.Stack<DefaultMutableTreeNode> getHistory() {
        return history;
    }

    // NavigationView: restores a saved navigation state.

    public void setHistory(java.util.Stack<DefaultMutableTreeNode> history) {
        // Copies the given stack, so later changes to it have no effect here. Null means an empty
        // history. None of these setters repaint.
        this.history = new java.util.Stack<DefaultMutableTreeNode>();
        if (history != null) {
            this.history.addAll(history);
        }
    }

    public void setCurrent(DefaultMutableTreeNode current) {
        zoomRoot = current;
    }

    public void setSelected(DefaultMutableTreeNode selected) {
        this.selected = selected;
    }

    public DefaultMutableTreeNode nodeAt(int x, int y) {
        DefaultMutableTreeNode found = null;
        // No break: cells are added parent before children, so the last hit is the deepest cell
        // under the point.
        for (Cell cell : cells) {
            if (cell.bounds.contains(x, y)) {
                found = cell.node;
            }
        }
        return found;
    }

    @Override
    protected void paintComponent(Graphics g) {
        paintMap(g, getWidth(), getHeight());
    }

    private void paintMap(Graphics g, int width, int height) {
        g.setColor(getBackground());
        g.fillRect(0, 0, width, height);
        g.setFont(getFont());
        cells.clear();
        DefaultMutableTreeNode root = getRoot();
        if (root != null) {
            // One pixel less each way, so the outlines of the edge cells stay inside the area.
            layoutChildren(g, root, new Rectangle(0, 0, width - 1, height - 1), 0);
        }
    }

    /**
     * Slices the rectangle among the children, alternating between rows and columns per level.
     */
    private void layoutChildren(Graphics g, DefaultMutableTreeNode node, Rectangle r, int depth) {
        int count = node.getChildCount();
        long total = 0;
        for (int i = 0; i < count; i++) {
            // Negative values count as zero. getValue is called again below, so it must give the
            // same value both times.
            total += Math.max(0, layoutBuilder.getValue((DefaultMutableTreeNode)node.getChildAt(i)));
        }
        // Stops when there is nothing to share, at the depth limit, or when the area is too small.
        // The last case also catches negative sizes from the inner margins.
        if (total <= 0 || depth >= MAX_DEPTH || r.width < 2 || r.height < 2) {
            return;
        }
        // Even depths split along x into columns, odd depths along y into rows.
        boolean horizontal = depth % 2 == 0;
        double offset = 0;
        for (int i = 0; i < count; i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
            double share = Math.max(0, layoutBuilder.getValue(child)) / (double)total;
            Rectangle cell;
            if (horizontal) {
                // Each edge is computed from the running share, so rounding never adds up. Width
                // 100 with three equal children gives x 0, 33, 66 and widths 33, 33, 34.
                int x = r.x + (int)(offset * r.width);
                cell = new Rectangle(x, r.y, (int)((offset + share) * r.width) + r.x - x, r.height);
            } else {
                int y = r.y + (int)(offset * r.height);
                cell = new Rectangle(r.x, y, r.width, (int)((offset + share) * r.height) + r.y - y);
            }
            offset += share;
            paintCell(g, child, cell, depth);
            // Children get a 2 pixel margin at the sides and bottom, and 14 pixels at the top for
            // the label.
            layoutChildren(g, child, new Rectangle(cell.x + 2, cell.y + 14, cell.width - 4, cell.height - 16), depth + 1);
        }
    }

    private void paintCell(Graphics g, DefaultMutableTreeNode node, Rectangle cell, int depth) {
        // Registered before the children are laid out, which keeps the parent-first order that
        // nodeAt relies on.
        cells.add(new Cell(node, cell));
        // The selected node is painted yellow instead of its level color.
        g.setColor(node == selected ? new Color(255, 255, 128) : layoutBuilder.getColor(node, depth));
        g.fillRect(cell.x, cell.y, cell.width, cell.height);
        g.setColor(Color.gray);
        g.drawRect(cell.x, cell.y, cell.width, cell.height);
        if (cell.width > LABEL_MIN_WIDTH && cell.height > 12) {
            FontMetrics metrics = g.getFontMetrics();
            g.setColor(Color.black);
            // Clipped to the cell's inner width, so long labels are cut off at the cell edge.
            Graphics clip = g.create(cell.x + 2, cell.y, cell.width - 4, cell.height);
            clip.drawString(layoutBuilder.getLabel(node), 0, metrics.getAscent());
            clip.dispose();
        }
    }
}
