/*
 * Tree-table renderer that shows the warning icon for leaf, open and closed nodes alike and builds
 * the column values for top-level rows from subclass hooks. For each child of the root,
 * extractUserObject first lets configureColumn adjust column 1, then has collectWarnings fill a
 * list that becomes the row's values. When column 1 is rendered, transformValue swaps its raw
 * value for the bar data of column 2's BarCellRenderer through setWarningValue.
 */
package com.zendeno.frontend.tree.view;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.table.BarCellRenderer;
import com.app.ui.swing.treetable.CompositeTreeCellRenderer;
import com.app.ui.swing.treetable.TreeTable2;

import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;

public abstract class WarningTreeCellRenderer extends CompositeTreeCellRenderer {

  private static final Icon WARNING_ICON = FrontendApplication.loadIcon("warning_triangle_16.png");

  public WarningTreeCellRenderer(TreeTable2 container, TreeCellRenderer delegate) {
    super(container, delegate);

    setLeafIcon(WARNING_ICON);
    setOpenIcon(WARNING_ICON);
    setClosedIcon(WARNING_ICON);
  }

  /** Lets a subclass adjust the cost column for a top-level row. */
  protected void configureColumn(Object nodeParam, TableColumn column) {
  }

  protected abstract void collectWarnings(Object nodeParam, JTree tree, ArrayList<Object> warnings);

  public BarCellRenderer getSecondColumnRenderer() {
    TableColumnModel columnModel = getTable().getColumnModel();
    // Column index 2 must use a BarCellRenderer; any other renderer causes a ClassCastException.
    return (BarCellRenderer) columnModel.getColumn(2).getCellRenderer();
  }

  /**
   * @return null for the root, an Object[] of column values for the root's children, the user object for deeper nodes
   */
  @Override
  public Object extractUserObject(Object nodeParam, JTree tree) {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodeParam;
    TreeNode parent = node.getParent();
    if (parent == null) {
      return null;
    }

    TreeNode grandParent = parent.getParent();
    if (grandParent == null) {
      TableColumn costColumn = getTable().getColumnModel().getColumn(1);
      configureColumn(nodeParam, costColumn);

      ArrayList<Object> warningData = new ArrayList<Object>();
      collectWarnings(nodeParam, tree, warningData);

      return warningData.toArray();
    }
    return node.getUserObject();

  }

  @Override
  protected Object transformValue(JTree tree, Object nodeParam, int columnIndex, Object value) {
    if (columnIndex == 1) {
      BarCellRenderer renderer = getSecondColumnRenderer();
      BarCellRenderer.BarData stats = renderer.getStats();
      // The value must be a non-null Long, since it is unboxed for setWarningValue; the renderer's
      // stats object is updated and returned in place of the raw value.
      setWarningValue(stats, tree, nodeParam, (Long) value);
      return stats;
    }
    return value;
  }

  /**
   * The default just stores the value; overrides can use the tree and node as well.
   */
  protected void setWarningValue(BarCellRenderer.BarData stats, JTree tree, Object nodeParam, long value) {
    stats.setValue(value);
  }

}
