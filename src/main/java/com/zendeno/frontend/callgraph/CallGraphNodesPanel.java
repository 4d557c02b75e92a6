/*
 * Shows call summaries as rows of a sortable, multi-select table and reports selections and
 * double-clicks to other views. Callers read the selection through getSelectedNodes or selection
 * listeners, and watch DOUBLE_CLICK_PROPERTY for row activation. The node model is created once in
 * createModel and kept in nodeModel so the grouping mode can be pushed into it later. A
 * SettingsProvider passed in at construction lets owners supply the current thread status on
 * request.
 */
package com.zendeno.frontend.callgraph;

import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.core.heapdump.CallSummary;
import com.zendeno.frontend.sortedtable.SortMenuSection;
import com.zendeno.frontend.views.BaseView;
import com.zendeno.frontend.views.common.table.TablePanel;
import com.zendeno.frontend.views.common.table.TablePopupMenu;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

public class CallGraphNodesPanel extends TablePanel<NodeTableModel>
{
   public static final String DOUBLE_CLICK_PROPERTY = "doubleClick";
   /**
    * Assigned only in createModel; setMethodType dereferences it, so it relies on the model having
    * been created first.
    */
   private NodeTableModel nodeModel;
   private SettingsProvider selectionSource;

   public CallGraphNodesPanel(BaseView view, SettingsProvider selectionSource)
   {
      super(view);
      this.selectionSource = selectionSource;
      setSortingEnabled(true);
      initialize();
   }

   public void addSelectionListener(ListSelectionListener l)
   {
      getTable().getSelectionModel().addListSelectionListener(l);
   }

   public void removeSelectionListener(ListSelectionListener l)
   {
      getTable().getSelectionModel().removeListSelectionListener(l);
   }

   /**
    * Maps each selected row index through the model's getRow, in the order getSelectedRows returns
    * them; with nothing selected the result is an empty array, not null.
    */
   public CallSummary[] getSelectedNodes()
   {
      int[] selectedRows = getTable().getSelectedRows();
      CallSummary[] nodes = new CallSummary[selectedRows.length];
      for (int i = 0; i < selectedRows.length; i++)
         nodes[i] = (CallSummary) getTableModel().getRow(selectedRows[i]);

      return nodes;
   }

   public SettingsProvider getSelectionSource()
   {
      return selectionSource;
   }

   @Override
   public boolean onTableClick(JTable table, MouseEvent e)
   {
      // Any double-click is consumed (returns true), even on empty space; the row is selected and
      // the event fired only when the pointer is over a row (rowAtPoint gives -1 otherwise).
      if (e.getClickCount() == 2)
      {
         int row = table.rowAtPoint(e.getPoint());
         if (row > -1)
         {
            table.getSelectionModel().setSelectionInterval(row, row);
            // Old and new values differ, so listeners are notified on every double-click on a row.
            firePropertyChange(DOUBLE_CLICK_PROPERTY, false, true);
         }

         return true;
      }

      return false;
   }

   public void clearSelection()
   {
      JTable table = getTable();
      table.clearSelection();
      // Scrolls back to the top-left corner so the next set of nodes starts at the first row.
      table.scrollRectToVisible(new Rectangle(0, 0, 0, 0));
   }

   @Override
   public String getTitle()
   {
      return "Nodes";
   }

   @Override
   protected NodeTableModel createModel()
   {
      nodeModel = new NodeTableModel(this);
      return nodeModel;
   }

   @Override
   protected void buildComponents()
   {
      super.buildComponents();
      getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
   }

   @Override
   protected SortMenuSection createPopupMenu()
   {
      return new TablePopupMenu(this, true);
   }

   /** Removes all nodes. */
   public void clear()
   {
      getTableModel().clearRows();
   }

   public void setGroupingMode(GroupingMode type)
   {
      setMethodType(type);
   }

   /** Resets the selection before new nodes are shown. */
   public void prepare()
   {
      clearSelection();
   }

   /** Shows the nodes again (e.g. after the grouping changed) in the table card. */
   public void reload()
   {
      getTableModel().refresh();
      update();
   }

   /** Shows these call summaries as the rows. */
   public void setNodes(java.util.List<CallSummary> nodes)
   {
      // The rows are a new ArrayList holding the caller's elements, so later changes to the
      // caller's list do not alter the table.
      getTableModel().setRows(new java.util.ArrayList<CallSummary>(nodes));
   }

   public void setMethodType(GroupingMode type)
   {
      nodeModel.setAggregation(type);
   }

   /**
    * Supplies the thread status a caller currently wants applied; CallGraphView2 answers it from
    * the graph's selection panel.
    */
   public interface SettingsProvider
   {
      public ThreadStatus2 getSettings();
   }
}
