/*
 * Helpers to capture and restore a JTree's expansion and selection state, plus custom tree cell
 * renderers. getExpandedPaths and getCollapsedChildPaths take snapshots from the live tree.
 * expandPaths, selectPaths, selectPath and applyToPaths replay saved paths through a caller's
 * PathResolver, which maps each one onto the current model; paths that resolve to null are
 * skipped. BaseTreeCellRenderer uses a hidden DefaultTreeCellRenderer for the row's colors,
 * border, icons and background painting. MultiLabelTreeCellRenderer builds on it to show a row of
 * styled labels side by side.
 */
package com.ui.widgets;

import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreeUtils {
    /**
     * Height of a one-space label in the look and feel active when the class loads; it is not
     * updated afterwards.
     */
    public static final int lineHeight = (new JLabel(" ")).getPreferredSize().height;

    private TreeUtils() {
    }

    /**
     * Shared read-only result for a null tree or a collapsed root; callers must not add to it.
     */
    private static List<TreePath> EMPTY_PATHS = Collections.unmodifiableList(new ArrayList<TreePath>());

    public static List<TreePath> getExpandedPaths(JTree tree) {
        return getExpandedPaths(tree, null);
    }

    public static List<TreePath> collectExpandedPaths(JTree tree, TreePath extraPathsPrefix) {
        return getExpandedPaths(tree, extraPathsPrefix);
    }

    public static List<TreePath> getExpandedPaths(JTree tree, TreePath extraPathsPrefix) {
        if (tree == null) {
            return EMPTY_PATHS;
        }
        
        List<TreePath> expandedPaths = new LinkedList<TreePath>();
        TreePath rootPath = new TreePath(tree.getModel().getRoot());
        Enumeration<TreePath> expandedDescendants = tree.getExpandedDescendants(rootPath);
        // JTree returns null when the root itself is not expanded, so no paths are reported.
        if (expandedDescendants == null) {
        	return EMPTY_PATHS;
        }
        while (expandedDescendants.hasMoreElements()) {
            TreePath expandedPath = expandedDescendants.nextElement();
            if (extraPathsPrefix != null) {
            	int prefixLength = extraPathsPrefix.getPathCount();
            	int pathLength = expandedPath.getPathCount();
            	// The prefix replaces the path's root element: prefix [A, B] and expanded [R, X,
            	// Y] give an array of 2 + 3 - 1 = 4, namely [A, B, X, Y].
            	Object[] newPathElements = new Object[(prefixLength + pathLength) - 1];
            	System.arraycopy(extraPathsPrefix.getPath(), 0, newPathElements, 0, prefixLength);
            	System.arraycopy(expandedPath.getPath(), 1, newPathElements, prefixLength, pathLength - 1);
            	expandedPath = new TreePath(newPathElements);
            }
            expandedPaths.add(expandedPath);
        }
        
        return expandedPaths;
    }

    public static List<TreePath> getCollapsedChildPaths(JTree tree) {

        if (tree == null) {
            return EMPTY_PATHS;
        }
        List<TreePath> collapsedPaths = new LinkedList<TreePath>();
        Enumeration<TreePath> expandedDescendants = tree.getExpandedDescendants(new TreePath(tree.getModel().getRoot()));
        if (expandedDescendants == null) {
        	return EMPTY_PATHS;
        }
        while (expandedDescendants.hasMoreElements()) {
            // For each expanded node, its direct children are checked; each child must be a
            // DefaultMutableTreeNode, or the cast fails.
            TreeNode curNode = (TreeNode)expandedDescendants.nextElement().getLastPathComponent();
            Enumeration childNodes = curNode.children();
            while (childNodes.hasMoreElements()) {
                DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) childNodes.nextElement();
                TreePath childNodePath = new TreePath(childNode.getPath());
                // Leaves are skipped because they have no expansion state; only children that have
                // children of their own and are collapsed are recorded.
                if (childNode.getChildCount() > 0 && tree.isCollapsed(childNodePath)) {
                    collapsedPaths.add(childNodePath);
                }
            }
        }
        return collapsedPaths;
	}

	public static void expandPaths(JTree tree, List<TreePath> paths, PathResolver resolver) {
		for (TreePath path : paths) {
			// Each saved path is mapped onto the current model, so paths whose nodes no longer
			// exist resolve to null and are not expanded.
			TreePath expandPath = resolver.resolve(path, tree.getModel());
			if (expandPath != null) {
				tree.expandPath(expandPath);
			}
        }
	}

	public static void selectPaths(JTree tree, TreePath[] paths, PathResolver resolver) {
		if (paths != null) {
			for (TreePath path : paths) {
				selectPath(tree, path, resolver);
			}
		}
	}
	
	/**
	 * Adds to the existing selection rather than replacing it, and returns the resolved path, or
	 * null if the path is null or does not resolve.
	 */
	public static TreePath selectPath(JTree tree, TreePath path, PathResolver resolver) {
		TreePath result = null;
		if (path != null) {
			TreePath resolvePath = resolver.resolve(path, tree.getModel());
			if (resolvePath != null) {
				tree.addSelectionPath(resolvePath);
				result = resolvePath;
			}
		}
		return result;
	}

	public static void applyToPaths(JTree tree, List<TreePath> paths, PathResolver resolver, PathConsumer consumer) {
		for (TreePath path : paths) {
			TreePath resolvePath = resolver.resolve(path, tree.getModel());
			if (resolvePath != null) {
				consumer.accept(resolvePath);
        	}
        }
	}

	public interface PathConsumer {
		void accept(TreePath path);
	}

	public interface PathResolver {
		TreePath resolve(TreePath path, TreeModel model);
	}
    public static class MultiLabelTreeCellRenderer extends BaseTreeCellRenderer
    {
        private int labelCount;
        private StyledLabel[] labels;

        /**
         * The parameter shadows the labels field, so the array is reached through this.labels.
         */
        public MultiLabelTreeCellRenderer(int labels) {
            this.labelCount = labels;

            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

            this.labels = new StyledLabel[labels];

            for (int i = 0; i < labels; i++) {
                this.labels[i] = new StyledLabel();
                add(this.labels[i]);
            }
        }

        @Override
        protected JLabel getIconLabel()
        {
            // The first label carries the open, closed or leaf icon set by the base renderer.
            return labels[0];
        }

        public StyledLabel[] getLabels()
        {
            return labels;
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                      boolean selected,
                                                      boolean expanded,
                                                      boolean leaf, int row,
                                                      boolean hasFocus)
        {
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

            DefaultTreeCellRenderer dtc = getDefaultRenderer();

            // String values are drawn by the plain default renderer. Any other value must be a
            // String[] with at least labelCount entries, or the cast or indexing fails.
            if(value instanceof String)
                return dtc.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

            String labelList[] = (String[]) value;

            for(int i = 0; i < labelCount; i++) {
                StyledLabel label = labels[i];
                // Style ranges are cleared on each call because the same labels are reused for
                // every row; a null entry skips setStyledText.
                label.setIgnoreColorSettings(selected);
                label.clearStyleRanges();
                if(labelList[i] != null)
                    StyledLabelBuilder.setStyledText(label, labelList[i]);
                // The colors come from the default renderer, which the super call configured for
                // this row's selection and focus.
                label.setBackground(dtc.getBackground());
                label.setEnabled(tree.isEnabled());
                setEnabled(false);
                label.setForeground(dtc.getForeground());
            }

            return this;
        }

        @Override
        public Dimension getPreferredSize()
        {
            int accumulatedWidth = 0;
            for(StyledLabel label : labels)
                accumulatedWidth += label.getPreferredSize().width;

            // Width is the sum of the label widths plus 3 pixels, and height is the first label's;
            // widths 40 and 25 give 68.
            return new Dimension(accumulatedWidth + 3, labels[0].getPreferredSize().height);
        }
    }

    public static abstract class BaseTreeCellRenderer extends JPanel implements TreeCellRenderer
    {
        /**
         * One empty icon is reused, and paint resizes it to match the current icon.
         */
        private EmptyIcon iconSlot = new EmptyIcon(16, 16);
        private DefaultTreeCellRenderer defaultRenderer;

        public BaseTreeCellRenderer()
        {
            defaultRenderer = new DefaultTreeCellRenderer();
            setOpaque(false);
        }

        public void setOpenIcon(Icon icon)
        {
            defaultRenderer.setOpenIcon(icon);
        }

        public Icon getOpenIcon()
        {
            return defaultRenderer.getOpenIcon();
        }

        public void setClosedIcon(Icon icon)
        {
            defaultRenderer.setClosedIcon(icon);
        }

        public Icon getClosedIcon()
        {
            return defaultRenderer.getClosedIcon();
        }

        public void setLeafIcon(Icon icon)
        {
            defaultRenderer.setLeafIcon(icon);
        }

        public Icon getLeafIcon()
        {
            return defaultRenderer.getLeafIcon();
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                      boolean selected,
                                                      boolean expanded,
                                                      boolean leaf, int row,
                                                      boolean hasFocus)
        {
            // An empty value makes the default renderer compute only the selection colors and the
            // focus border, which are copied to this panel.
            JComponent stub = (JComponent) defaultRenderer.
                getTreeCellRendererComponent(tree, "", selected, expanded, leaf, row, hasFocus);

            setBackground(stub.getBackground());
            setBorder(stub.getBorder());

            JLabel label = getIconLabel();

            // In a disabled tree, the disabled icon is set instead of the normal icon and is
            // chosen the same way: leaf, then expanded, then closed.
            if(!tree.isEnabled()) {
                setEnabled(false);
                if(leaf)
                    label.setDisabledIcon(defaultRenderer.getLeafIcon());
                else if(expanded)
                    label.setDisabledIcon(defaultRenderer.getOpenIcon());
                else
                    label.setDisabledIcon(defaultRenderer.getClosedIcon());
            } else {
                setEnabled(true);

                if(leaf)
                    label.setIcon(defaultRenderer.getLeafIcon());
                else if(expanded)
                    label.setIcon(defaultRenderer.getOpenIcon());
                else
                    label.setIcon(defaultRenderer.getClosedIcon());
            }

            setComponentOrientation(tree.getComponentOrientation());

            return this;
        }

        protected DefaultTreeCellRenderer getDefaultRenderer()
        {
            return defaultRenderer;
        }

        abstract protected JLabel getIconLabel();

        public void paint(Graphics graphics)
        {
            // The default renderer paints the background, using a blank icon of the current icon's size.
            defaultRenderer.setBounds(getBounds());

            // The default renderer paints first with a blank icon of the same size, so its
            // background or selection highlight lines up with the real icon, which the child
            // labels then draw on top.
            Icon icon = getIconLabel().getIcon();

            EmptyIcon emptyIcon = null;
            if(icon != null) {
                iconSlot.setWidth(icon.getIconWidth());
                iconSlot.setHeight(icon.getIconHeight());
                emptyIcon = iconSlot;
            }

            defaultRenderer.setIcon(emptyIcon);
            defaultRenderer.paint(graphics);

            super.paint(graphics);
        }

        /**
         * Repaint requests are ignored, because the tree paints renderer components itself when it
         * needs them.
         */
        public void repaint(long tm, int x, int y, int width, int height)
        {
        }

        public void repaint(Rectangle r)
        {
        }
    }
}
