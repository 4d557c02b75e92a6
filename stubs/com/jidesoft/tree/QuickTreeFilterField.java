/*
 * Stands in for JIDE Grids' QuickTreeFilterField (commercial, served by no registry): a text field that filters a
 * tree model. The display model is a view over the original nodes that leaves out the nodes that don't match
 * what is typed (case-insensitive "contains"; '*' matches any run of characters).
 */
package com.jidesoft.tree;

import com.jidesoft.list.AbstractQuickFilterField;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class QuickTreeFilterField extends AbstractQuickFilterField {
    private final TreeModel treeModel;
    private final DisplayTreeModel displayTreeModel; // made in the constructor, once treeModel is set
    private final JLabel iconLabel = new JLabel();
    private boolean hideEmptyParentNode;
    private boolean matchesLeafNodeOnly;
    private JTree tree;

    public QuickTreeFilterField(TreeModel treeModel) {
        this.treeModel = treeModel;
        this.displayTreeModel = new DisplayTreeModel();
        add(iconLabel, BorderLayout.WEST);
    }

    public TreeModel getTreeModel() {
        return treeModel;
    }

    public TreeModel getDisplayTreeModel() {
        return displayTreeModel;
    }

    public void setTree(JTree tree) {
        this.tree = tree;
    }

    public JTree getTree() {
        return tree;
    }

    public void setIcon(Icon icon) {
        iconLabel.setIcon(icon);
    }

    public boolean isHideEmptyParentNode() {
        return hideEmptyParentNode;
    }

    /** When set, a parent none of whose descendants matches is left out. */
    public void setHideEmptyParentNode(boolean hideEmptyParentNode) {
        this.hideEmptyParentNode = hideEmptyParentNode;
    }

    public boolean isMatchesLeafNodeOnly() {
        return matchesLeafNodeOnly;
    }

    /** When set, only leaves are matched; parents show for their matching descendants. */
    public void setMatchesLeafNodeOnly(boolean matchesLeafNodeOnly) {
        this.matchesLeafNodeOnly = matchesLeafNodeOnly;
    }

    protected void refreshDisplay() {
        displayTreeModel.refresh();
    }

    /** The original model with the nodes that don't pass the filter left out. */
    public class DisplayTreeModel implements TreeModel {
        private final EventListenerList listeners = new EventListenerList();
        private final Map<Object, List<Object>> shownChildren = new IdentityHashMap<Object, List<Object>>();

        DisplayTreeModel() {
            treeModel.addTreeModelListener(new TreeModelListener() {
                public void treeNodesChanged(TreeModelEvent e) {
                    refresh();
                }

                public void treeNodesInserted(TreeModelEvent e) {
                    refresh();
                }

                public void treeNodesRemoved(TreeModelEvent e) {
                    refresh();
                }

                public void treeStructureChanged(TreeModelEvent e) {
                    refresh();
                }
            });
        }

        public void refresh() {
            shownChildren.clear();
            Object root = treeModel.getRoot();
            TreeModelEvent event = new TreeModelEvent(this, root == null ? null : new TreePath(root));
            for (TreeModelListener listener : listeners.getListeners(TreeModelListener.class)) {
                listener.treeStructureChanged(event);
            }
        }

        private List<Object> children(Object parent) {
            List<Object> children = shownChildren.get(parent);
            if (children == null) {
                children = new ArrayList<Object>();
                int count = treeModel.getChildCount(parent);
                for (int i = 0; i < count; i++) {
                    Object child = treeModel.getChild(parent, i);
                    if (isShown(child)) {
                        children.add(child);
                    }
                }
                shownChildren.put(parent, children);
            }
            return children;
        }

        /** A matching node shows, and so does a parent of shown nodes (or any parent, unless empty ones hide). */
        private boolean isShown(Object node) {
            Pattern pattern = getPattern();
            if (pattern == null) return true;
            boolean leaf = treeModel.isLeaf(node);
            if ((leaf || !matchesLeafNodeOnly) && pattern.matcher(String.valueOf(node)).find()) return true;
            if (leaf) return false;
            return !children(node).isEmpty() || !hideEmptyParentNode;
        }

        public Object getRoot() {
            return treeModel.getRoot();
        }

        public Object getChild(Object parent, int index) {
            return children(parent).get(index);
        }

        public int getChildCount(Object parent) {
            return children(parent).size();
        }

        public boolean isLeaf(Object node) {
            return treeModel.isLeaf(node);
        }

        public void valueForPathChanged(TreePath path, Object newValue) {
            treeModel.valueForPathChanged(path, newValue);
        }

        public int getIndexOfChild(Object parent, Object child) {
            return children(parent).indexOf(child);
        }

        public void addTreeModelListener(TreeModelListener l) {
            listeners.add(TreeModelListener.class, l);
        }

        public void removeTreeModelListener(TreeModelListener l) {
            listeners.remove(TreeModelListener.class, l);
        }
    }
}
