package com.lanretra;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JWindow;
import javax.swing.RepaintManager;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/** 
 * Shows rollover content in the layered pane of the owning window,
 * in a separate JWindow, or split across both.
 */
class HoverPopup {
    /**
     * Placement values work as bit flags: SPLIT is LAYER_ONLY | WINDOW_ONLY (1 | 2 = 3). That is
     * why the checks compare with "!= WINDOW_ONLY" and "!= LAYER_ONLY", so SPLIT takes both paths.
     */
    protected static final int LAYER_ONLY = 1;
    protected static final int WINDOW_ONLY = 2;
    protected static final int SPLIT = 3;
        
    /** Whether the layered pane, a window, or both are used */
    protected int placement;
    /** The host which wants to show a popup  */
    protected RolloverHost owner;
    /** Rollover pane used for the layered pane placement */
    protected HoverPane layerPane;
    /** Rollover pane used for the window placement */
    protected HoverPane windowPane;
    /** Window used for the window placement */
    protected JWindow window;

        
    /**
     * Overflow padding. It is passed to both panes on every show and set by setPadding beforehand.
     */
    protected int padLeft, padRight, padTop, padBottom;
        
    /** True when the popup is showing */
    private boolean showing;
        
    /** Window cache to maintain reuse of window instances */
    private static WeakHashMap<Window, WeakReference<JWindow>> windowCache = new WeakHashMap<>();
        
    /**
     * Only the window pane gets the forwarding listener. Events on the layered-pane copy reach the
     * owner through whatever HoverPane itself installs.
     */
    public HoverPopup(RolloverHost owner) {
        showing = false;
        this.owner = owner;
        layerPane = createPane(false);
        layerPane.setOpaque(false);
        windowPane = createPane(true);

        ForwardingListener l = new ForwardingListener(owner);
        forwardMouse(l, windowPane);
    }
        
    /** Create and return a cell rollover popup */
    protected HoverPane createPane(boolean window) {
        return new HoverPane(owner);
    }
        
    /** Set the relative padding around this popup */
    public void setPadding(int top, int left, int bottom, int right) {
        padTop = top;
        padLeft = left;
        padBottom = bottom;
        padRight = right;
    }
        
    /**
     * Repaints only the surfaces the last show used.
     */
    public void refresh() {
        if (placement != WINDOW_ONLY) {
            layerPane.repaint();
        }
        if (placement != LAYER_ONLY) {
            window.repaint();
        }
    }
        
    public boolean isShowing() {
        return showing;
    }
        
    public void hide() {
        // Hiding twice is a no-op.
        if (!isShowing()) return;
                
        if (placement != WINDOW_ONLY) {
            Container parent = layerPane.getParent();
            // Captured before removal so the vacated area can still be marked dirty afterwards.
            Rectangle oldBounds = layerPane.getBounds();
            if (parent != null) {
                parent.remove(layerPane);
                // Only need to repaint the region covered by the layered pane
                if (parent instanceof JComponent) {
                    RepaintManager.currentManager(parent).addDirtyRegion( (JComponent)parent, oldBounds.x, oldBounds.y,
                                                                          oldBounds.width, oldBounds.height);
                }
                else {
                    // If we can't access/specify a dirty region, just
                    // repaint the enclosing region.
                    parent.repaint();
                }
            }
        }
        // The JWindow is disposed but stays in windowCache while reachable, so the next show for
        // the same owner window can reuse it.
        if (placement != LAYER_ONLY && window != null) {
            window.setVisible(false);
            windowPane.getParent().remove(windowPane);
            window.dispose();
            window = null;
        }
        showing = false;
    }
    public void show(int x, int y, int width, int height) {
        Insets insets = layerPane.getInsets();
        // Size includes the layered pane's insets, e.g. a 100x16 cell with 2px insets all round
        // gives 104x20.
        Dimension dim = new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
        layerPane.configure(dim, padLeft, padRight, padTop, padBottom);
        windowPane.configure(dim, padLeft, padRight, padTop, padBottom);
            
        // Figure out the bounds on screen
        Point p = new Point(x, y);
        // p is in screen coordinates from here on. x and y stay tree-relative for the layered
        // pane.
        SwingUtilities.convertPointToScreen(p, owner.getTree());
        Rectangle visible = computeVisibleBounds(dim, p.x, p.y);
            
        // A zero width means no part needs a window. A full width means the whole popup does.
        // Anything between is split at the root pane edge.
        if (visible.width == 0) {
            // Popup stays inside the window, only need to use the layered pane
            placement = LAYER_ONLY;
        } else if (visible.width == dim.width) {
            // Popup is shown entirely in a window of its own
            placement = WINDOW_ONLY;
        } else {
            // Popup is partly outside the window, use both
            placement = SPLIT;
        }
            
        if (placement != WINDOW_ONLY) {
            Window wnd = SwingUtilities.getWindowAncestor(owner.getTree());
            // Windows without a root pane get no layered part at all.
            if (wnd instanceof RootPaneContainer) {
                JLayeredPane lp = ((RootPaneContainer)wnd).getLayeredPane();
                lp.add(layerPane, JLayeredPane.POPUP_LAYER);
                layerPane.setSize(dim);
                layerPane.validate();
                Point loc = new Point(x, y);
                loc = SwingUtilities.convertPoint(owner.getTree(), loc, lp);
                layerPane.setLocation(loc);
            }
        }
        if (placement != LAYER_ONLY) {
            Window wnd = SwingUtilities.getWindowAncestor(owner.getTree());
            // Shifts the window pane's content so only the overflowing strip shows. A popup at
            // screen x 700 whose strip starts at 800 gives offset -100.
            windowPane.setOffset(p.x - visible.x, 0);
            window = getWindowFor(wnd);
            window.getContentPane().add(windowPane);
            window.setSize(visible.width, visible.height);
            window.validate();
            window.setLocation(visible.x, visible.y);
            window.setVisible(true);
        }
        showing = true;
    }
    /** Compute the region of the given pane that needs a window, using the given location */
    private Rectangle computeVisibleBounds(Dimension dim, int x, int y) {
        Container wnd = owner.getTree().getTopLevelAncestor();
        if (wnd instanceof JApplet || !wnd.isShowing()) {
            // Applets and hidden windows get no window region
            return new Rectangle(0, 0, 0, 0);
        }
        if (wnd instanceof RootPaneContainer) {
            // Root pane bounds leave out the frame decorations.
            wnd = ((RootPaneContainer)wnd).getRootPane();
        }
        Point p2 = wnd.getLocationOnScreen();
        Rectangle vBounds = new Rectangle(p2.x, p2.y, wnd.getWidth(), wnd.getHeight());
            
        // Any vertical overflow moves the whole popup to a window rather than splitting it.
        int topOverflow = vBounds.y - y;
        int bottomOverflow = (y + dim.height) - (vBounds.y + vBounds.height);
        if (topOverflow > 0 || bottomOverflow > 0) {
            // Desired location is off-screen vertically
            return new Rectangle(x, y, dim.width, dim.height);
        }
        else {
            int leftOverflow = vBounds.x - x;
            int rightOverflow = (x + dim.width) - (vBounds.x + vBounds.width);
                
            if (leftOverflow <= 0 || rightOverflow <= 0) {
                if (rightOverflow > 0) {
                    // Right edge strip. With the root pane spanning 0..800 and a 200-wide popup at
                    // 700, rightOverflow is 100, giving x 800, width 100.
                    return new Rectangle(x + dim.width - rightOverflow, y,
                                         rightOverflow, dim.height);
                }
                else if (leftOverflow > 0) {
                    return new Rectangle(x, y, leftOverflow, dim.height);
                }
                else {
                    return new Rectangle(0, 0, 0, 0);
                }
            }
            else {
                // Overflows on both sides
                return new Rectangle(x, y, dim.width, dim.height);
            }
        }
    }
        
    protected static void forwardMouse(ForwardingListener l, Component c) {
        c.addMouseListener(l);
        c.addMouseMotionListener(l);
        c.addMouseWheelListener(l);
    }
    /**
     * Keys are weak, so an entry goes away once its owner window is no longer referenced.
     */
    private JWindow getWindowFor(Window owner) {
        // One cached window per owning window, reused between popups
        WeakReference<JWindow> ref = windowCache.get(owner);
        JWindow w = ref != null ? ref.get() : null;
        if (w == null) {
            w = new JWindow(owner);
            windowCache.put(owner, new WeakReference<>(w));
        }
        return w;
    }
            
    public void updateUI() {
        if (layerPane != null) layerPane.updateUI();
        if (windowPane != null) windowPane.updateUI();
    }

}
