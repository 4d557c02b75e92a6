/*
 * Renders a tree row as a horizontal strip of table cells, one per column of the tree table's
 * column model, so each top-level array-valued node looks like a table row aligned under the
 * column headers. rebuild() walks the columns from view index 1 onward and keeps each column's
 * table renderer as a child laid out with BoxLayout. For each node whose user object is an
 * Object[], each renderer is filled with the array entry at its model index and then sized to its
 * column's current width. Other nodes go to the plain node renderer.
 */
package com.app.ui.swing.treetable;

import com.ui.widgets.TreeUtils;
import com.jidesoft.grid.StyledTableCellRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class CompositeTreeCellRenderer extends TreeUtils.BaseTreeCellRenderer {
   public static final int GAP = 2;
   private JTable table;
   /**
    * Keyed by column model index. The view column at index 0 is never included, and the on-screen
    * order comes from the order of the add calls in rebuild, not from this map.
    */
   private Map<Integer, TableCellRenderer> columnRenderers = new HashMap<Integer, TableCellRenderer>();
   /**
    * Used for every node whose user object is not an Object[].
    */
   private TreeCellRenderer nodeRenderer;

   public CompositeTreeCellRenderer(TreeTable2 treeTable, TreeCellRenderer nodeRenderer) {
      this.nodeRenderer = nodeRenderer;
      this.table = treeTable.getTable();

      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      rebuild();
   }

   /**
    * Must run again whenever the table's columns change, since both the child components and the
    * renderer map are built from the column model as it is at call time.
    */
   public void rebuild() {
      removeAll();
      columnRenderers.clear();

      TableColumnModel columnModel = table.getColumnModel();
      for (int i = 1; i < columnModel.getColumnCount(); i++) {
         TableColumn column = columnModel.getColumn(i);
         // Makes the identifier the model index, so table.getColumn(column) in
         // getTreeCellRendererComponent can look a column up by the same Integer key this map
         // uses.
         column.setIdentifier(column.getModelIndex());

         TableCellRenderer cellRenderer = column.getCellRenderer();
         if (cellRenderer == null) {
            cellRenderer = new DefaultTableCellRenderer();
         }

         columnRenderers.put(column.getModelIndex(), cellRenderer);

         // Every column renderer must be a JLabel. Making it non-opaque means it does not paint
         // its own background over the row behind it.
         JLabel renderer = (JLabel) cellRenderer;
         renderer.setOpaque(false);

         // A strut goes only between renderers, so n renderers get n-1 gaps, which matches the
         // width sum in getPreferredSize.
         if (i > 1)
            add(Box.createHorizontalStrut(GAP));
         add(renderer);
      }
   }

   @Override
   public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      if (value == null)
         return this;

      Object userObject = extractUserObject(value, tree);

      if (userObject instanceof Object[]) {
         Object[] values = (Object[]) userObject;

         super.getTreeCellRendererComponent(tree, userObject, selected, expanded, leaf, row, hasFocus);

         for (Map.Entry<Integer, TableCellRenderer> entry : columnRenderers.entrySet()) {
            TableCellRenderer renderer = entry.getValue();
            int column = entry.getKey();
            // values is indexed by model index, so the array needs an entry at every model index
            // in the map.
            Object objValue = transformValue(tree, value, column, (values[column]));
            // Selection and focus are passed as false, so the table renderer does not apply its
            // selection look; the foreground is taken from the tree renderer on the next lines
            // instead.
            renderer.getTableCellRendererComponent(table, objValue, false, false, row, column);

            JLabel label = (JLabel) renderer;
            label.setForeground(getDefaultRenderer().getForeground());
            label.setEnabled(tree.isEnabled());

            // Clearing the preferred size lets the label report its natural height for the new
            // content before the width is overwritten.
            label.setPreferredSize(null);
            if (label instanceof StyledTableCellRenderer)
               ((StyledTableCellRenderer) label).setIgnoreColorSettings(selected);

            Dimension size = label.getPreferredSize();
            // A column 120 pixels wide gives a label 118 pixels wide.
            size.width = table.getColumn(column).getWidth() - 2;

            // add the original size back
            if (column == 0 && label.getIcon() != null)
               size.width += label.getIcon().getIconWidth() + 2;

            // the tree column is narrowed by the indent of a nested row, so the columns after it
            // stand under their headers at every depth
            if (column == 0) {
               BasicTreeUI ui = (BasicTreeUI) tree.getUI();
               size.width -= (((DefaultMutableTreeNode) value).getLevel() - 1) * (ui.getLeftChildIndent() + ui.getRightChildIndent());
            }

            // Fixing the preferred, minimum and maximum sizes stops BoxLayout from stretching or
            // shrinking the label away from the column width.
            label.setPreferredSize(size);
            label.setMinimumSize(size);
            label.setMaximumSize(size);
            label.setSize(size);
         }

         // The box is laid out again here so the new label sizes are in place before the component
         // is painted.
         invalidate();
         validate();

         return this;
      } else {
         return nodeRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      }

   }

   public void setNodeRenderer(TreeCellRenderer nodeRenderer) {
      this.nodeRenderer = nodeRenderer;
   }

   @Override
   public Dimension getPreferredSize() {
      // For labels 100, 80 and 60 wide, this gives 240 + 2*2 + 3 = 247.
      int width = (columnRenderers.size() - 1) * GAP;
      for (TableCellRenderer renderer : columnRenderers.values()) {
         width += ((JLabel) renderer).getPreferredSize().width;
      }

      return new Dimension(width + 3, getIconLabel().getPreferredSize().height);
   }

   public JComponent getColumnRenderer(int columnIndex) {
      return (JComponent) columnRenderers.get(columnIndex);
   }

   protected JTable getTable() {
      return table;
   }

   /**
    * Assumes every tree node is a DefaultMutableTreeNode. Subclasses may override this to pull the
    * array from elsewhere.
    */
   public Object extractUserObject(Object value, JTree tree) {
      return ((DefaultMutableTreeNode) value).getUserObject();
   }

   @Override
   protected JLabel getIconLabel() {
      return (JLabel) columnRenderers.get(0);
   }

   protected Object transformValue(JTree tree, Object value, int column, Object objValue) {
      // do nothing. may be overwritten in the subclass
      return objValue;
   }
}
