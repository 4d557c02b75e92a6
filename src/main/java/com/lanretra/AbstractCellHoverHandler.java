package com.lanretra;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/** 
 * Allows rollover-style interaction with the cells of a tree,
 * using the tree's own cell renderer.
 */
public class AbstractCellHoverHandler implements HighlightPainter 
{
    /** The tree with which to interact */
    private JTree tree;
    /** The popup showing the rollover content */
    private HoverPopup popup;
    /** Whether tooltips are enabled in this tree */
    private boolean enabled = true;
    /** Overflow reaction mode */
    private int mode = BOTH;
    /** Timer used to delay showing a popup until first discovered on the row */
    private Timer timer;

    /** Cached preferred size of the renderer for the current row */
    private Dimension size;
    /** Cached overflow padding for the currently selected row */    
    private Insets padding = new Insets(0,0,0,0);

    /** The last screen location on which we discovered */
    private Point lastPoint;

    /** The row last seen by the mouse */
    private int row = -1;

    /** Create a hover handler for the given tree */
    public AbstractCellHoverHandler(JTree tree) {
        this.tree = tree;
        // Listeners go on the tree, so this handler lives as long as the tree.
        installListeners();
    }

    /** Install the listeners needed by this helper class */
    private void installListeners() {
        TreeSource ts = new TreeSource();
        popup = new HoverPopup(ts);
        // Delay starts at 0 until setPopupDelay is called. Being single-shot, each restart shows at
        // most one popup.
        timer = new Timer(0, new ShowAction());
        timer.setRepeats(false);
        tree.addMouseListener(new MouseAdapter() {
                public void mouseExited(MouseEvent e) {
                    if (enabled) {
                        timer.stop();
                        // Leaving onto the popup itself stays inside the visible rect and keeps
                        // the row, so the popup survives.
                        if (!tree.getVisibleRect().contains(e.getPoint())) {
                            // Always hide when off the tree
                            resetRow();
                        }
                    }
                }
                public void mousePressed(MouseEvent e) {
                    if (enabled) {
                        if (popup != null && popup.isShowing()) {
                            // Repaint to reflect selection changes
                            popup.refresh();
                        }
                    }
                }
            });

        tree.addMouseMotionListener(new MouseMotionAdapter() {
                public void mouseMoved(MouseEvent e) {
                    if (enabled) {
                        Point p = new Point(e.getPoint());
                        SwingUtilities.convertPointToScreen(p, tree);
                        // Stored in screen coordinates so resize and move can map it back to the
                        // tree's new position.
                        lastPoint = p;
                        int x = e.getX();
                        int y = e.getY();

                        int row =tree.getRowForLocation(x, y);
                        // Order matters. A stale popup is hidden first, then a new row restarts
                        // the delay. Moving onto no row (-1) only hides.
                        if (isRowChanged(row, x, y)) {
                            // The displayed tooltip is out of date; kill it
                            hidePopup();
                            timer.stop();
                        }
                        if (isNewRow(row, x, y)) {
                            updateRow(row, x, y);
                            computeOverflow();
                            // Startup a showing tooltip
                            if (needsPopup(padding, AbstractCellHoverHandler.this.row, mode)) {
                                timer.restart();
                            }
                        }
                        else {
                            updateRow(row, x, y);
                        }
                    }
                }
                public void mouseDragged(MouseEvent e) {
                    if (enabled) {
                        hidePopup();
                        timer.stop();
                    }
                }
            });
            
        tree.addHierarchyListener(new HierarchyListener() {
                public void hierarchyChanged(HierarchyEvent e) {
                    if (enabled) {
                        // Any showing change counts, including one on an ancestor, since the
                        // tree's own showing state is checked below.
                        if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
                            // Hide when the tree disappears
                            if (!tree.isShowing()) {
                                timer.stop();
                                hidePopup();
                                lastPoint = null;
                            }
                        }
                    }
                }
            });

        tree.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if (enabled) {
                        hidePopup();
                        timer.stop();
                    }
                }
            });

        tree.addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent evt) {
                    if (enabled) {
                        // Without a remembered pointer position, there is nothing to recompute
                        // against.
                        if (lastPoint == null) {
                            hidePopup();
                        }
                        else {
                            Point p = new Point(lastPoint);
                            SwingUtilities.convertPointFromScreen(p, tree);
                            // Re-evaluates overflow at the old pointer spot, since the tree's size
                            // or position changed under it.
                            updateAt(p.x, p.y);
                        }
                    }
                }
                public void componentMoved(ComponentEvent evt) {
                    if (enabled) {
                        if (lastPoint == null) {
                            hidePopup();
                        }
                        else {
                            Point p = new Point(lastPoint);
                            SwingUtilities.convertPointFromScreen(p, tree);
                            updateAt(p.x, p.y);
                        }
                    }
                }
            });
        UIManager.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    // Keeps both popup panes in step with a look-and-feel switch.
                    if (e.getPropertyName().equals("lookAndFeel") && popup != null) {
                        popup.updateUI();
                    }
                }
            });

    }

    protected JTree getTree() {
        return tree;
    }
    
    /** Returns true when the given location represents a new row location */
    protected boolean isNewRow(int row, int x, int y) { 
        // -1 (no row under the pointer) is never a new row.
        return row != -1 && row != this.row;
    }
    
    /** Returns true when the given location represents a row change */
    protected boolean isRowChanged(int row, int x, int y) { 
        // Always true at -1, so moves over empty space keep hiding any popup.
        return this.row != row || row == -1;
    }

    /** Update to the given row */
    protected void updateRow(int row, int x, int y) { 
        this.row = row;
    }

    /** Reset to a non-row state */
    protected void resetRow() {
        // Also clears lastPoint, so a later resize or move hides instead of recomputing.
        hidePopup();
        row = -1;
        lastPoint = null;
    }

    /** Set the enabled status of this highlighter */
    public void setHoverEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!this.enabled) {
            // Disabling hides at once. Every listener then ignores events.
            popup.hide();
        }
    };
    public boolean isHoverEnabled() { return enabled; }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
    public void setPopupDelay(int ms) {
        // Takes effect from the next restart.
        timer.setDelay(ms);
        timer.setInitialDelay(ms);
    }

    public void hidePopup() {
        if (popup != null && popup.isShowing()) {
            popup.hide();
        }
    }

    /** Return the renderer component to draw for the current row */
    protected Component getRendererComponent() {
        TreePath path = tree.getPathForRow(row);
        // No component while the row is being edited, so no popup covers the editor.
        if (path != null && !path.equals(tree.getEditingPath())) {
            Object node = path.getLastPathComponent();
            // Nodes that are not TreeNode are rendered as leaves.
            boolean leaf = true;
            if (node instanceof TreeNode) {
                leaf = ((TreeNode)node).isLeaf();
            }
            boolean selected = tree.isPathSelected(path);
            boolean expanded = tree.isExpanded(path);
            boolean hasFocus = false;
            // Focus is drawn only on the lead row, and only while the tree owns focus.
            if (tree.hasFocus()) {
                hasFocus = (row == tree.getLeadSelectionRow());
            }
            TreeCellRenderer r = tree.getCellRenderer();
            return r.getTreeCellRendererComponent(tree, node, selected, expanded, leaf, row, hasFocus);
        }

        return null;
    }

    /** Returns true if the current row is selected */
    protected boolean isRowSelected() {
        TreePath path = tree.getPathForRow(row);
        return path != null && tree.isPathSelected(path);
    } 

    /** Forward selection events to the tree we're over */
    void forwardEvent(MouseEvent e) {
        // Events already on the tree are not re-dispatched, which would loop back here.
        if (e.getComponent() == tree) return;
        translateEvent(e);

        // Ignore the following types of events for consistency
        if (e.getID() == MouseEvent.MOUSE_ENTERED) {
            return;
        }
        else if (e.getID() == MouseEvent.MOUSE_EXITED
                   && tree.getVisibleRect().contains(e.getPoint())) {
            // Hiding the tooltip causes some phantom mouse exited events; 
            // filter them out here
            return;
        }
        // Turn a move outside the tree's visible area into a mouse exited event
        else if (e.getID() == MouseEvent.MOUSE_MOVED 
                   && !tree.getVisibleRect().contains(e.getPoint())) {
            // Synthesized exit lets the tree's own exit handling hide the popup.
            e = new MouseEvent(e.getComponent(),
                               MouseEvent.MOUSE_EXITED, e.getWhen(),
                               e.getModifiers(),
                               e.getX(), e.getY(), e.getClickCount(), false);
        }
        // Wheel events keep their own type so scroll amount and rotation survive forwarding.
        if (e instanceof MouseWheelEvent) {
            MouseWheelEvent mwe = (MouseWheelEvent)e;
            MouseWheelEvent ev = new ForwardedWheelEvent(mwe, tree);
            tree.dispatchEvent(ev);
        }
        else {
            MouseEvent ev = new ForwardedMouseEvent(e, tree);
            tree.dispatchEvent(ev);
        }
    }

    /**
     * Translates the event to the tree's coordinate system
     */
    private void translateEvent(MouseEvent e) {
        // Popup coordinates are relative to the row bounds. A click at (5,3) over a row at (40,80)
        // becomes (45,83).
        if (row != -1) {
            // Find the new location and convert the event
            Rectangle r = getRowBounds();
            e.translatePoint(r.x, r.y);
        }
        e.setSource(tree);
    }

    /** Update the row and the popup for the given tree location */
    private void updateAt(int x, int y) {
        // Find the row, and if displayable and render-able, update save data
        int row = tree.getRowForLocation(x, y);
        // Off every row: hide, cancel the pending show, and record -1.
        if (row == -1) {
            hidePopup();
            timer.stop();
            updateRow(row, x, y);
            return;
        }
        updateRow(row, x, y);
        computeOverflow();
        if(needsPopup(padding, this.row, mode)) {
            // Already showing: redraw immediately for the new bounds instead of waiting out the
            // delay again.
            if(popup.isShowing()) {
                hidePopup();
                showPopup();
            }
            else if(!timer.isRunning()) {
                timer.restart();
            }
        } 
        else {
            if (popup.isShowing()) {
                hidePopup();
            }
        }
    }
    /** Show the tooltip using the current row */
    private void showPopup() {
        popup.setPadding(padding.top, padding.left, 
                              padding.bottom, padding.right);
        Insets insets = new Insets(0,0,0,0);
        Rectangle rect = getRowBounds();
        int x = rect.x - insets.left;
        int y;
        // Centers a shorter renderer vertically, e.g. a row height of 20 with size height 16 gives
        // rect.y + 2.
        if (size.height < rect.height) {
            y = ((rect.height - size.height) / 2) + rect.y 
                - insets.top;
        }
        else {
            y = rect.y - insets.top;
        }

        popup.show(x, y, size.width, size.height);
    }

    /** Return whether a popup is necessary */
    protected boolean needsPopup(Insets padding, int row /*ignored*/, int mode) {
        if (mode == HORIZONTAL)
            return (padding.left > 0 || padding.right > 0) 
                    && padding.top == 0 && padding.bottom == 0;
        if (mode == VERTICAL)
            return (padding.top > 0 || padding.bottom > 0);

        return padding.left > 0 || padding.right > 0 
            || padding.top > 0 || padding.bottom > 0;
    }

    /** Compute the overflow along each dimension of the renderer */
    private void computeOverflow() {
        // Padding is how far the renderer sticks out past the visible rect on each side. For
        // visible x 0..200 and a row at x 50 with a preferred width of 180, right is 30 and left
        // is 0.
        Rectangle visible = getVisibleArea();
        Rectangle bounds = getRowBounds();
        Component r = getRendererComponent();

        if (r == null) {
            // No renderer for the current row
            padding.top = padding.left = padding.bottom = padding.right = 0;
        }
        else {
            // Forces the preferred size to be recomputed for the value just rendered.
            r.invalidate();
            size = new Dimension(r.getPreferredSize().width, bounds.height);
            padding.left = Math.max(0, visible.x - bounds.x);
            padding.right = Math.max(0, bounds.x - visible.x
                                     + size.width - visible.width); 
            padding.top = Math.max(0, visible.y - bounds.y);
            padding.bottom = Math.max(0, bounds.y - visible.y
                                      + size.height - visible.height);
        }
    }

    /** Return the visible area of the tree */
    protected Rectangle getVisibleArea() {
        return tree.getVisibleRect();
    }

    /** 
     * Return the containing bounds of the row whose rollover content
     * is being handled.  
     * Used to calculate the location of the popup.
     */
    protected Rectangle getRowBounds() {
        // Yields null when row is -1, so callers must only use it with a row set.
        return tree.getPathBounds(tree.getPathForRow(row));
    }

    /** 
     * Returns the component representing the border to render around the popup.
     * A null return value is allowed, in which case there is assumed to be no 
     * border.
     */
    protected JComponent getBorderComponent() {
        // null means no border.
        return null;
    }
    /**
     * Provide a renderer source to the HoverPopup for the tree
     */
    class TreeSource implements RolloverHost {
        public TreeSource() {
        }
        public Component getCellComponent() {
            return getRendererComponent();
        }
        public void forwardEvent(MouseEvent e) {
            AbstractCellHoverHandler.this.forwardEvent(e);
        }

        public JComponent getTree() {
            return tree;
        }

        /**
         * Return the component to use to render the border around the tooltip.
         * Return null to indicate that no border is needed.
         */
        public JComponent getBorderComponent() {
            return AbstractCellHoverHandler.this.getBorderComponent();
        }
    }
    
    private class ShowAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Hide first so show recomputes placement from scratch.
            hidePopup();
            showPopup(); 
        }
    }
}
