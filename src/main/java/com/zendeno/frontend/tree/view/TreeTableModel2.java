/*
 * Table model that presents the top-level children of a TreeController's tree as rows: the row
 * count is the root's child count, the column count comes from the tree's own table, and each cell
 * is read through the tree's CompositeTreeCellRenderer. Every lookup goes back through the
 * controller, so the model keeps no data of its own.
 */
package com.zendeno.frontend.tree.view;

import com.app.ui.swing.treetable.CompositeTreeCellRenderer;
import com.app.ui.swing.treetable.TreeTable2;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class TreeTableModel2 extends AbstractTableModel {

  private TreeController treeView;

  public TreeTableModel2(TreeController treeView) {
    this.treeView = treeView;
  }

  public JTable getTable() {
    return getTreeOwner().getTable();
  }

  public int getColumnCount() {
    return getTable().getColumnCount();
  }

  public int getRowCount() {
    return getRootNode().getChildCount();
  }

  private DefaultMutableTreeNode getRootNode() {
    return (DefaultMutableTreeNode) getTreeOwner().getModel().getRoot();
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    TreeTable2 treeOwner = getTreeOwner();
    CompositeTreeCellRenderer renderer = treeOwner.getRenderer();
    DefaultMutableTreeNode rootNode = getRootNode();
    TreeNode child = rootNode.getChildAt(rowIndex);

    // The renderer is run for the row first, and then the column array it extracts is read; that
    // array must have more than columnIndex entries.
    renderer.getTreeCellRendererComponent(treeOwner, child, false, false, false, rowIndex, false);

    Object[] columnArray = (Object[]) renderer.extractUserObject(child, treeOwner);
    return columnArray[columnIndex];
  }

  private TreeTable2 getTreeOwner() {
    return (TreeTable2) treeView.getTree();
  }

}
