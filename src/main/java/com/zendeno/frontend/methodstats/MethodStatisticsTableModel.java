/*
 * Supplies the method statistics table: nine columns of per-method timing figures read from
 * SlotStats rows, each computed under the view's current thread filter. Time cells are handed to a
 * bar renderer as BarData values, the outlier column is formatted text, and the method name is
 * resolved once per row and cached on the SlotStats. filterRows drops rows outside the session's
 * view filter or without invocations or time, and ColumnComparator orders rows by the sort column.
 * Rows are sorted by total time by default.
 */
package com.zendeno.frontend.methodstats;

import com.ui.widgets.Renderers.StyledRenderer;
import com.A.A.B.quicksearch.TextMatcher;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.core.heapdump.SlotStats;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.views.card.ValueFormat;
import com.zendeno.frontend.sortedtable.SortableTableModel;
import com.zendeno.frontend.table.BarCellRenderer;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class MethodStatisticsTableModel extends SortableTableModel
{
   private static final int COLUMN_COUNT = 9;
   private static final int MIN_COLUMN_WIDTH = 70;
   private static final int COL_METHOD = 0;
   private static final int COL_TOTAL_TIME = 1;
   private static final int COL_INVOCATIONS = 2;
   private static final int COL_AVG_TIME = 3;
   private static final int COL_MEDIAN_TIME = 4;
   private static final int COL_MIN_TIME = 5;
   private static final int COL_MAX_TIME = 6;
   private static final int COL_STD_DEV = 7;
   private static final int COL_OUTLIER_COEFF = 8;
   private static final int METHOD_COLUMN_WIDTH = 180;
   private static final int TIME_COLUMN_WIDTH = 90;
   private static final int INVOCATIONS_COLUMN_WIDTH = 50;
   private static final int OUTLIER_COLUMN_WIDTH = 90;

   /**
    * Formats the outlier coefficient with exactly two fraction digits and at least one integer
    * digit in the default locale, so 0.5 becomes "0.50".
    */
   private static final NumberFormat NUMBER_FORMAT = NumberFormat.getInstance();

   static
   {
      NUMBER_FORMAT.setMaximumFractionDigits(2);
      NUMBER_FORMAT.setMinimumFractionDigits(2);
      NUMBER_FORMAT.setMinimumIntegerDigits(1);
   }

   private StyledRenderer methodRenderer = new StyledRenderer(SwingConstants.LEFT, false, true);
   private BarCellRenderer timeRenderer = new BarCellRenderer(null, 0, ValueFormat.TIME);
   private StyledRenderer countRenderer;

   public MethodStatisticsTableModel(MethodStatisticsView owner)
   {
      super(owner);
      timeRenderer.setLeftAligned(false);
      timeRenderer.setShowPercent(false);
      timeRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
      countRenderer = new StyledRenderer(SwingConstants.RIGHT, false, true);
   }

   @Override
   public Object getValueAt(int row, int column)
   {
      // Rows past the end yield null instead of an exception.
      if (row >= getRowCount())
         return null;

      // Only the row matching the inherited selectedRow gets getActionName() as the method
      // renderer's text; all other rows clear it.
      if (row == selectedRow)
         methodRenderer.setText(getActionName());
      else
         methodRenderer.setText(null);

      SlotStats stats = getInvocation(row);

      switch (column)
      {
      case COL_METHOD:
         return getMethodName(stats);
      case COL_TOTAL_TIME:
         return formatTime(stats.getSum(getFilter()));
      case COL_INVOCATIONS:
         return stats.getCount();
      case COL_AVG_TIME:
         return formatTime(stats.averageFor(getFilter()));
      case COL_MEDIAN_TIME:
         return formatTime(stats.medianFor(getFilter()));
      case COL_MIN_TIME:
         return formatTime(stats.minFor(getFilter()));
      case COL_MAX_TIME:
         return formatTime(stats.maxFor(getFilter()));
      case COL_STD_DEV:
         return formatTime(stats.stdDevFor(getFilter()));
      case COL_OUTLIER_COEFF:
         return NUMBER_FORMAT.format(stats.skewFor(getFilter()));
      default:
         throw new IllegalArgumentException("column " + column);
      }
   }

   /**
    * Returns the renderer's BarData with the time set, not a string, so the cell is drawn by the
    * bar renderer.
    */
   private Object formatTime(long time)
   {
      BarCellRenderer.BarData state = timeRenderer.getStats();
      state.setValue(time);
      return state;
   }

   private ThreadStatus2 getFilter()
   {
      return getView().getThreadFilter();
   }

   private MethodStatisticsView getView()
   {
      return (MethodStatisticsView) getOwner();
   }

   /**
    * A missing name is looked up once from the row's timestamp at method grouping and stored on
    * the row, so later calls, searches and sorts reuse it.
    */
   private String getMethodName(SlotStats stats)
   {
      String name = stats.getName();

      if (name == null)
      {
         name = ((SessionWindow) getOwner().getModel()).getMainPanel().getMethodDisplayName(stats.getTimestamp(), GroupingMode.METHOD);
         stats.setName(name);
      }

      return name;
   }

   @Override
   protected boolean matches(Object _row, String searchString)
   {
      // Quick search compares the cached method name; the false argument is passed to TextMatcher
      // unchanged.
      return TextMatcher.matches(getMethodName((SlotStats) _row), searchString, false);
   }

   @Override
   public int getColumnCount()
   {
      return COLUMN_COUNT;
   }

   @Override
   public String getColumnName(int column)
   {
      switch (column)
      {
      case COL_METHOD:
         return "Method";
      case COL_TOTAL_TIME:
         return "Total Time";
      case COL_INVOCATIONS:
         return "Inv.";
      case COL_AVG_TIME:
         return "Avg. Time";
      case COL_MEDIAN_TIME:
         return "Median Time";
      case COL_MIN_TIME:
         return "Min. Time";
      case COL_MAX_TIME:
         return "Max. Time";
      case COL_STD_DEV:
         return "Std. Dev.";
      case COL_OUTLIER_COEFF:
         return "Outlier Coeff.";
      default:
         throw new IllegalArgumentException("column " + column);
      }
   }

   public String getColumnTooltip(int column)
   {
      switch (column)
      {
      case COL_METHOD:
         return "Method";
      case COL_TOTAL_TIME:
         return "Total Time";
      case COL_INVOCATIONS:
         return "Invocations";
      case COL_AVG_TIME:
         return "Average Time";
      case COL_MEDIAN_TIME:
         return "Median Time";
      case COL_MIN_TIME:
         return "Minimum Time";
      case COL_MAX_TIME:
         return "Maximum Time";
      case COL_STD_DEV:
         return "Standard Deviation";
      case COL_OUTLIER_COEFF:
         return "Outlier Coefficient";
      default:
         throw new IllegalArgumentException("column " + column);
      }
   }

   @Override
   public TableCellRenderer createRenderer(int column)
   {
      switch (column)
      {
      case COL_METHOD:
         return methodRenderer;
      case COL_TOTAL_TIME:
         return timeRenderer;
      case COL_INVOCATIONS:
         return countRenderer;
      case COL_AVG_TIME:
         return timeRenderer;
      case COL_MEDIAN_TIME:
         return timeRenderer;
      case COL_MIN_TIME:
         return timeRenderer;
      case COL_MAX_TIME:
         return timeRenderer;
      case COL_STD_DEV:
         return timeRenderer;
      case COL_OUTLIER_COEFF:
         return countRenderer;
      default:
         throw new IllegalArgumentException("column " + column);
      }
   }

   @Override
   protected int getColumnWidth(int column)
   {
      switch (column)
      {
      case COL_METHOD:
         return METHOD_COLUMN_WIDTH;
      case COL_TOTAL_TIME:
      case COL_AVG_TIME:
      case COL_MEDIAN_TIME:
      case COL_MIN_TIME:
      case COL_MAX_TIME:
      case COL_STD_DEV:
         return TIME_COLUMN_WIDTH;
      case COL_INVOCATIONS:
         return INVOCATIONS_COLUMN_WIDTH;
      case COL_OUTLIER_COEFF:
         return OUTLIER_COLUMN_WIDTH;
      default:
         throw new IllegalArgumentException("column " + column);
      }
   }

   @Override
   protected int getMinWidth(int column)
   {
      return MIN_COLUMN_WIDTH;
   }

   @Override
   protected int getMaxWidth(int column)
   {
      switch (column)
      {
      case COL_TOTAL_TIME:
      case COL_INVOCATIONS:
      case COL_AVG_TIME:
      case COL_MEDIAN_TIME:
      case COL_MIN_TIME:
      case COL_MAX_TIME:
      case COL_STD_DEV:
      case COL_OUTLIER_COEFF:
         // All numeric columns may grow to 1000 pixels; the method column and any unknown column
         // return -1 instead of throwing.
         return 1000;
      case COL_METHOD:
      default:
         return -1;
      }
   }

   public SlotStats getInvocation(int row)
   {
      return (SlotStats) getRow(row);
   }

   @Override
   protected Comparator<Object> createComparator()
   {
      return new ColumnComparator();
   }

   /**
    * Keeps a row only when its method name passes the session's view filter, it has a positive
    * invocation count and its total time under the current thread filter is positive; a row with 3
    * invocations but a sum of 0 is dropped.
    */
   @Override
   protected ArrayList<?> filterRows(ArrayList<?> data)
   {
      FrontendSessionController controller = ((SessionWindow) getOwner().getModel()).getSessionController();
      ThreadStatus2 filter = getFilter();
      ArrayList<SlotStats> filteredRows = new ArrayList<SlotStats>();
      ArrayList<SlotStats> rows = (ArrayList) data;

      for (SlotStats node : rows)
      {
         if (controller.matchesViewFilter(getMethodName(node)))
            if (node.getCount() > 0 && node.getSum(filter) > 0)
               filteredRows.add(node);
      }
      return filteredRows;
   }

   @Override
   protected int getDefaultSortColumn()
   {
      return COL_TOTAL_TIME;
   }

   @SuppressWarnings("unchecked")
   public ArrayList<SlotStats> getRows()
   {
      return (ArrayList) getVisibleRows();
   }

   /**
    * Numeric columns compare b against a, so a larger value sorts first; isSortDescending flips
    * the result, and the method column compares names a against b.
    */
   private class ColumnComparator implements Comparator<Object>
   {
      @Override
      public int compare(Object _a, Object _b)
      {
         SlotStats a = (SlotStats) _a;
         SlotStats b = (SlotStats) _b;

         int result = 0;

         switch (getSortColumn())
         {
         case COL_METHOD:
            result = getMethodName(a).compareTo(getMethodName(b));
            break;
         case COL_TOTAL_TIME:
            ThreadStatus2 filter = getFilter();
            result = compareLong(b.getSum(filter), a.getSum(filter));
            break;
         case COL_INVOCATIONS:
            filter = getFilter();
            result = compareLong(b.getCount(), a.getCount());
            break;
         case COL_AVG_TIME:
            filter = getFilter();
            result = compareLong(b.averageFor(filter), a.averageFor(filter));
            break;
         case COL_MEDIAN_TIME:
            filter = getFilter();
            result = compareLong(b.medianFor(filter), a.medianFor(filter));
            break;
         case COL_MIN_TIME:
            filter = getFilter();
            result = compareLong(b.minFor(filter), a.minFor(filter));
            break;
         case COL_MAX_TIME:
            filter = getFilter();
            result = compareLong(b.maxFor(filter), a.maxFor(filter));
            break;
         case COL_STD_DEV:
            filter = getFilter();
            result = compareLong(b.stdDevFor(filter), a.stdDevFor(filter));
            break;
         case COL_OUTLIER_COEFF:
            filter = getFilter();
            result = compareDouble(b.skewFor(filter), a.skewFor(filter));
            break;
         }

         // With a descending sort every result is negated, reversing the order chosen above.
         return result * (isSortDescending() ? -1 : 1);
      }

      @Override
      public boolean equals(Object _comparator)
      {
         return _comparator == this;
      }

      private int compareLong(long a, long b)
      {
         if (a < b)
            return -1;
         else if (a > b)
            return 1;
         else
            return 0;
      }

      private int compareDouble(double a, double b)
      {
         if (a < b)
            return -1;
         else if (a > b)
            return 1;
         else
            return 0;
      }
   }
}
