package com.lanretra;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/** Adds cell rollover support to JTree */
public class HoverTree extends JTree implements HighlightPainter {
    /**
     * Set by every constructor through initialize.
     */
    private AbstractCellHoverHandler helper;

    /** Creates a new instance of JTree */
    public HoverTree() {
        initialize();
    }

    /** Returns an instance of JTree which displays the root node -- 
        the tree is created using the specified data model. */
    public HoverTree(TreeModel newModel) {
        super(newModel);
        initialize();
    }

    /** Returns an instance of JTree with the specified node as its root. */
    public HoverTree(TreeNode root) {
        super(root);
        initialize();
    }

    /**
     * Creates a new <code>JTree</code> with the specified root
     * <code>TreeNode</code>.
     * 
     * @param root a <code>TreeNode</code> object which is to be the root of 
     *             the tree being constructed
     * @param asksAllowsChildren <code>true</code> if only nodes that are not
     *                           leaves can have children, <code>false</code>
     *                           if any node can have children
     */
    public HoverTree(TreeNode root, boolean asksAllowsChildren) {
        super(root, asksAllowsChildren);
        initialize();
    }

    /** Returns an instance of JTree which displays the root node -- 
        the tree is created using the elements in the specified hashtable. */
    public HoverTree(Hashtable value) {
        super(value);
        initialize();
    }
    /**
     * Creates a <code>JTree</code> created from an array
     * which displays the root node and a set of child roots.
     */
    public HoverTree(Object[] value) {
        super(value);
        initialize();
    }

    /**
     * Creates a <code>JTree</code> created from a <code>Vector</code>
     * which displays the root node and a set of child roots.
     */
    public HoverTree(Vector value) {
        super(value);
        initialize();
    }

    /**
     * Every constructor ends here, so helper is set before any delegating method can run.
     */
    private void initialize() {
        helper = createHelper();
    }
    /**
     * Override to supply a different handler. It runs from the JTree constructor, before a
     * subclass's own field initializers.
     */
    protected AbstractCellHoverHandler createHelper() {
        return new AbstractCellHoverHandler(this);
    }

    public void setHoverEnabled(boolean enabled) {
        helper.setHoverEnabled(enabled);
    }
    public boolean isHoverEnabled() {
        return helper.isHoverEnabled();
    }
    public int getMode() {
        return helper.getMode();
    }

    public void setMode(int mode) {
        helper.setMode(mode);
    }
    /**
     * 0 means the popup shows without delay.
     */
    public void setPopupDelay(int ms) {
        helper.setPopupDelay(ms);
    }
    /**
     * Hides only a popup showing now. A show already pending on the handler's timer is not
     * cancelled.
     */
    public void hidePopup() {
        helper.hidePopup();
    }
}
