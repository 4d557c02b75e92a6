package com.zendeno.frontend.calltree;

import com.app.ui.swing.treetable.CompositeTreeCellRenderer;
import com.app.ui.swing.treetable.TreeTable2;
import com.zendeno.frontend.table.BarCellRenderer;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renderer of the rows of a call tree table. A call node's row shows its label with its icon, its
 * time in the bar column, its average in the average column (if the table has one) and its
 * invocation count in the hot spot column. It gives access to the renderer of the average
 * column, if the table has one.
 */
public class ValueTreeRenderer extends CompositeTreeCellRenderer {
  public ValueTreeRenderer(TreeTable2 treeTable, TreeCellRenderer nodeRenderer) {
    super(treeTable, nodeRenderer);
  }

  /**
   * The renderer of the first column that has an AverageCellRenderer, or null if the table has
   * none.
   */
  public AverageCellRenderer getCellRenderer() {
    TableColumnModel columnModel = getTable().getColumnModel();
    for (int i = 0; i < columnModel.getColumnCount(); i++) {
      TableCellRenderer renderer = columnModel.getColumn(i).getCellRenderer();
      if (renderer instanceof AverageCellRenderer) {
        return (AverageCellRenderer)renderer;
      }
    }
    return null;
  }

  /**
   * The column values of a call node, indexed by model index (what the table cells and the
   * exports read); other nodes keep their user object.
   */
  @Override
  public Object extractUserObject(Object value, JTree tree) {
    if (!(value instanceof CallNode)) {
      return super.extractUserObject(value, tree);
    }
    CallNode node = (CallNode)value;
    TableColumnModel columnModel = getTable().getColumnModel();
    // Columns can be reordered or hidden, so view index and model index differ. The array is sized
    // by the largest model index plus one, and is never empty. For example, model indexes 0, 3 and
    // 1 give 4 slots, and slot 2 stays null.
    int size = 1;
    for (int i = 0; i < columnModel.getColumnCount(); i++) {
      size = Math.max(size, columnModel.getColumn(i).getModelIndex() + 1);
    }
    Object[] values = new Object[size];
    for (int i = 0; i < columnModel.getColumnCount(); i++) {
      TableColumn column = columnModel.getColumn(i);
      // The tree table's own handle column has no model index.
      if (column.getModelIndex() >= 0) {
        values[column.getModelIndex()] = getColumnValue(node, column.getModelIndex(), column.getCellRenderer());
      }
    }
    return values;
  }

  /**
   * The label in column 0, the time in the bar column, the node itself in the average column
   * (its renderer divides the time by the count), the invocation count in the others.
   */
  protected Object getColumnValue(CallNode node, int modelIndex, TableCellRenderer renderer) {
    if (modelIndex == 0) {
      return node.getPlainText();
    }
    if (renderer instanceof BarCellRenderer) {
      return Long.valueOf(node.getTime());
    }
    if (renderer instanceof AverageCellRenderer) {
      return node;
    }
    // A node without an entry shows 0 invocations.
    return Integer.valueOf(node.getEntry() == null ? 0 : node.getEntry().getCount());
  }

  /**
   * The bar renderer draws the time through its shared bar data.
   */
  @Override
  protected Object transformValue(JTree tree, Object value, int column, Object objValue) {
    TableCellRenderer renderer = getTable().getColumn(column).getCellRenderer();
    if (renderer instanceof BarCellRenderer && objValue instanceof Long) {
      BarCellRenderer barRenderer = (BarCellRenderer)renderer;
      if (value instanceof CallNode) {
        // The bar and the percentage of a call refer to the time its percentage is based on.
        long base = ((CallNode)value).getPercentBase();
        // The maximum is at least 1, so a node whose base is 0 still gets a non-zero bar range.
        barRenderer.setPercentBase(base);
        barRenderer.setValues(Math.max(1, base), 0);
      }
      // One BarData per renderer is filled in for every cell, so a returned value holds only until
      // the next cell is rendered.
      BarCellRenderer.BarData stats = barRenderer.getStats();
      stats.setValue(((Long)objValue).longValue());
      stats.setTotal(0);
      return stats;
    }
    return objValue;
  }

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    Component component = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    // The label column shows the node's own icon (method, class, package...).
    if (component == this && value instanceof CallNode && tree.isEnabled()) {
      getIconLabel().setIcon(((CallNode)value).getIcon());
    }
    return component;
  }
}
