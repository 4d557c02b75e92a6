/*
 * Stands in for JIDE Grids' TreeComboBox (commercial, served by no registry): a combo box whose popup is a tree.
 * Choosing a node selects its TreePath.
 */
package com.jidesoft.combobox;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class TreeComboBox extends AbstractComboBox {
    private TreeModel treeModel;
    private TreeCellRenderer cellRenderer;
    private TreeChooserPanel popupPanel;
    private JPopupMenu popup;

    public TreeComboBox() {
        this(new DefaultTreeModel(new DefaultMutableTreeNode()));
    }

    public TreeComboBox(TreeModel treeModel) {
        this.treeModel = treeModel;
    }

    public TreeModel getTreeModel() {
        return treeModel;
    }

    public void setTreeModel(TreeModel treeModel) {
        this.treeModel = treeModel;
        popupPanel = null;
        popup = null;
    }

    public void setCellRenderer(TreeCellRenderer cellRenderer) {
        this.cellRenderer = cellRenderer;
        if (popupPanel != null) popupPanel.getTree().setCellRenderer(cellRenderer);
    }

    public TreeCellRenderer getCellRenderer() {
        return cellRenderer;
    }

    protected TreeChooserPanel createTreeChooserPanel(TreeModel model) {
        return new TreeChooserPanel(model);
    }

    public TreeChooserPanel getPopupPanel() {
        if (popupPanel == null) {
            popupPanel = createTreeChooserPanel(treeModel);
            final JTree tree = popupPanel.getTree();
            if (cellRenderer != null) tree.setCellRenderer(cellRenderer);
            tree.addMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent e) {
                    TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                    if (path != null && (tree.getModel().isLeaf(path.getLastPathComponent()) || e.getClickCount() == 2)) {
                        setSelectedItem(path);
                        setPopupVisible(false);
                    }
                }
            });
        }
        return popupPanel;
    }

    public boolean isPopupVisible() {
        return popup != null && popup.isVisible();
    }

    public void setPopupVisible(boolean visible) {
        if (visible == isPopupVisible()) return;
        if (!visible) {
            popup.setVisible(false);
            return;
        }
        if (popup == null) {
            popup = new JPopupMenu();
            popup.add(getPopupPanel());
            popup.addPopupMenuListener(new PopupMenuListener() {
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                }

                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    firePopupMenuWillBecomeInvisible();
                }

                public void popupMenuCanceled(PopupMenuEvent e) {
                    firePopupMenuCanceled();
                }
            });
        }
        firePopupMenuWillBecomeVisible();
        popup.setPopupSize(new Dimension(Math.max(getWidth(), 200), 300));
        popup.show(this, 0, getHeight());
    }
}
