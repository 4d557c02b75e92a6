/*
 * Table model for monitor contention events, where each row is a MonitorEntry shown in six
 * columns, or seven when the owning thread column is on. The view supplies the rows, the threshold
 * panel supplies the filter settings, and the main panel resolves monitor class and thread names.
 * filterRows narrows the list, RowComparator orders it by the current sort column, and getValueAt
 * and createRenderer give each cell a raw value and a shared renderer. The showOwnerColumn flag
 * drives the column count, filtering and search, and changing it resets the owner's columns.
 */
package com.zendeno.frontend.views.monitors.usage;

import com.ui.widgets.Renderers.StyledRenderer;
import com.A.A.B.quicksearch.TextMatcher;
import com.zendeno.core.heapdump.MonitorEntry;
import com.zendeno.core.heapdump.ThreadState;
import com.zendeno.frontend.SectionPanel;
import com.zendeno.frontend.ui.DurationFormat.TimePrecision;
import com.zendeno.frontend.sortedtable.SortableTableModel;
import com.zendeno.frontend.monitors.MonitorDescriptions;
import com.zendeno.frontend.trace.TimeCellRenderer;
import com.zendeno.frontend.trace.TypeCellRenderer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.regex.Matcher;

import javax.swing.table.TableCellRenderer;

public class ContentionTableModel extends SortableTableModel {
   /**
    * Column indexes serve as switch keys in every per-column method. The owner column, index 6, is
    * the only one past BASE_COLUMN_COUNT, so hiding it drops just the last column.
    */
   private static final int BASE_COLUMN_COUNT = 6;
   private static final int DEFAULT_SORT_KEY = 1;
   private static final int DEFAULT_ROW_HEIGHT = 70;
   private static final int TIME_COLUMN = 0;
   private static final int DURATION_COLUMN = 1;
   private static final int TYPE_COLUMN = 2;
   private static final int MONITOR_ID_COLUMN = 3;
   private static final int MONITOR_CLASS_COLUMN = 4;
   private static final int WAITING_THREAD_COLUMN = 5;
   private static final int OWNING_THREAD_COLUMN = 6;
   private static final int TIME_COLUMN_WIDTH = 80;
   private static final int DURATION_COLUMN_WIDTH = 80;
   private static final int TYPE_COLUMN_WIDTH = 80;
   private static final int MONITOR_ID_COLUMN_WIDTH = 70;
   private static final int MONITOR_CLASS_COLUMN_WIDTH = 150;
   private static final int WAITING_THREAD_COLUMN_WIDTH = 180;
   private static final int OWNING_THREAD_COLUMN_WIDTH = 180;
   private TimeCellRenderer timeRenderer;
   private TypeCellRenderer typeRenderer;
   /**
    * One instance serves the monitor class and both thread columns, so the search text set on it
    * in getValueAt applies to all three.
    */
   private StyledRenderer textRenderer;
   private StyledRenderer idRenderer;
   private DurationCellRenderer durationRenderer;
   /**
    * Read by getColumnCount and filterRows. The view passes its own flag in at creation and later
    * pushes changes through setShowOwnerColumn.
    */
   private boolean showOwnerColumn;
   private MonitorContentionView view;

   public ContentionTableModel(MonitorContentionView view, boolean showOwnerColumn) {
      super(view);
      this.view = view;
      this.showOwnerColumn = showOwnerColumn;
      this.timeRenderer = new TimeCellRenderer(view.getModel(), true, true, TimePrecision.MILLISECONDS);
      this.typeRenderer = new TypeCellRenderer();
      this.idRenderer = new StyledRenderer(4, false, true);
      this.durationRenderer = new DurationCellRenderer();
      this.textRenderer = new StyledRenderer(2, false, true);
   }

   public void setShowOwnerColumn(boolean showOwnerColumn) {
      // Columns are reset only on an actual change, so repeated calls with the same value leave
      // the owner's columns alone.
      boolean changed = this.showOwnerColumn != showOwnerColumn;
      this.showOwnerColumn = showOwnerColumn;
      if (changed) {
         this.getOwner().resetColumns();
      }
   }

   @Override
   protected boolean matches(Object row, String text) {
      MonitorEntry monitorEntry = (MonitorEntry)row;
      // Quick search checks the monitor class, waiting thread and owning thread names, and a hit
      // on any one keeps the row. The owning name is searched even while its column is hidden.
      return TextMatcher.matches(this.getMonitorClassName(monitorEntry), text, false) || TextMatcher.matches(this.getWaitingThreadName(monitorEntry), text, false) || TextMatcher.matches(this.getOwningThreadName(monitorEntry), text, false);
   }

   private SectionPanel getSymbolTable() {
      return this.view.getModel().getMainPanel();
   }

   public Object getValueAt(int row, int column) {
      // Rows at or past getRowCount() give null rather than reaching getEventAt.
      if (row >= this.getRowCount()) {
         return null;
      }
      // The shared text renderer gets the search text only while the selected row is read and
      // loses it for every other row, so the search text applies only to the selected row's cells.
      if (row == super.selectedRow) {
         this.textRenderer.setSearchText(this.getActionName());
      }
      else {
         this.textRenderer.setSearchText(null);
      }
      MonitorEntry monitorEntry = this.getEventAt(row);
      switch (column) {
         case TIME_COLUMN:
            return monitorEntry.getTime();
         case DURATION_COLUMN:
            // The value is widened to long so the boxed value is a Long, the only type
            // DurationCellRenderer formats; any other type renders as an empty string.
            return (long)monitorEntry.getDurationValue();
         case TYPE_COLUMN:
            return monitorEntry.getType();
         case MONITOR_ID_COLUMN:
            return monitorEntry.getMonitorId();
         case MONITOR_CLASS_COLUMN:
            return this.getMonitorClassName(monitorEntry);
         case WAITING_THREAD_COLUMN:
            return this.getWaitingThreadName(monitorEntry);
         case OWNING_THREAD_COLUMN:
            return this.getOwningThreadName(monitorEntry);
         default:
            throw new IllegalArgumentException("column " + column);
      }
   }

   public int getColumnCount() {
      if (this.showOwnerColumn) {
         // 7 is BASE_COLUMN_COUNT plus the owning thread column.
         return 7;
      }
      return BASE_COLUMN_COUNT;
   }

   @Override
   public String getColumnName(int column) {
      switch (column) {
         case TIME_COLUMN:
            return "Time";
         case DURATION_COLUMN:
            return "Duration";
         case TYPE_COLUMN:
            return "Type";
         case MONITOR_ID_COLUMN:
            return "Monitor ID";
         case MONITOR_CLASS_COLUMN:
            return "Monitor class";
         case WAITING_THREAD_COLUMN:
            return "Waiting thread";
         case OWNING_THREAD_COLUMN:
            return "Owning thread";
         default:
            throw new IllegalArgumentException("column " + column);
      }
   }

   @Override
   public TableCellRenderer createRenderer(int column) {
      switch (column) {
         case TIME_COLUMN:
            return this.timeRenderer;
         case DURATION_COLUMN:
            return this.durationRenderer;
         case TYPE_COLUMN:
            return this.typeRenderer;
         case MONITOR_ID_COLUMN:
            return this.idRenderer;
         case MONITOR_CLASS_COLUMN:
         case WAITING_THREAD_COLUMN:
         case OWNING_THREAD_COLUMN:
            return this.textRenderer;
         default:
            throw new IllegalArgumentException("column " + column);
      }
   }

   @Override
   protected int getColumnWidth(int column) {
      switch (column) {
         case TIME_COLUMN:
            return TIME_COLUMN_WIDTH;
         case DURATION_COLUMN:
            return DURATION_COLUMN_WIDTH;
         case TYPE_COLUMN:
            return TYPE_COLUMN_WIDTH;
         case MONITOR_ID_COLUMN:
            return MONITOR_ID_COLUMN_WIDTH;
         case MONITOR_CLASS_COLUMN:
            return MONITOR_CLASS_COLUMN_WIDTH;
         case WAITING_THREAD_COLUMN:
            return WAITING_THREAD_COLUMN_WIDTH;
         case OWNING_THREAD_COLUMN:
            return OWNING_THREAD_COLUMN_WIDTH;
         default:
            throw new IllegalArgumentException("column " + column);
      }
   }

   @Override
   protected int getMinWidth(int column) {
      switch (column) {
         default:
            return 70;
      }
   }

   @Override
   protected int getMaxWidth(int column) {
      // The four short columns are capped at 1000, while the name columns return -1 instead.
      switch (column) {
         case TIME_COLUMN:
         case DURATION_COLUMN:
         case TYPE_COLUMN:
         case MONITOR_ID_COLUMN:
            return 1000;
         default:
            return -1;
      }
   }

   public MonitorEntry getEventAt(int row) {
      return (MonitorEntry)this.getRow(row);
   }

   /**
    * A linear search by equals() returns the first matching row, or -1 if none matches. The view
    * uses it to find its previously selected event after the rows are replaced.
    */
   public int indexOfEvent(MonitorEntry monitorEntry) {
      int rowCount = this.getRowCount();
      for (int i = 0; i < rowCount; ++i) {
         if (this.getEventAt(i).equals(monitorEntry)) {
            return i;
         }
      }
      return -1;
   }

   @Override
   protected Comparator<Object> createComparator() {
      // Each call makes a new comparator. It reads the sort column and direction on every compare,
      // so it follows later sort changes.
      return (Comparator<Object>)new RowComparator();
   }

   @Override
   protected ArrayList<?> filterRows(ArrayList<?> list) {
      // The filter settings are read once per call, so a change in the panel only shows after the
      // next filter pass.
      ThresholdFilterPanel thresholdPanel = this.view.getThresholdPanel();
      int filterMode = thresholdPanel.getFilterMode();
      int threshold = thresholdPanel.getThreshold();
      Matcher[] matchers = thresholdPanel.getNameMatchers();
      ArrayList<MonitorEntry> filtered = new ArrayList<MonitorEntry>();
      for (MonitorEntry monitorEntry : (ArrayList<MonitorEntry>)list) {
         // A row passes when all three tests hold. First, mode 0 keeps both types, mode 1 only
         // WAITING, mode 2 only BLOCKED, and any other mode keeps every type. Second, the duration
         // in whole milliseconds, truncated, must reach the threshold unless the threshold is 0,
         // so 1999 µs counts as 1 ms and fails a threshold of 2. Third, when matchers are set, the
         // monitor class, the waiting thread or, only while the owner column shows, the owning
         // thread must match one of them.
         ThreadState type = monitorEntry.getType();
         // durations are in microseconds, the threshold in milliseconds
         if ((filterMode == 0 || (filterMode != 1 || type == ThreadState.WAITING) && (filterMode != 2 || type == ThreadState.BLOCKED)) && (threshold == 0 || monitorEntry.getDurationValue() / 1000 >= threshold) && (matchers == null || this.matchesAny(this.getMonitorClassName(monitorEntry), matchers) || this.matchesAny(this.getWaitingThreadName(monitorEntry), matchers) || this.showOwnerColumn && this.matchesAny(this.getOwningThreadName(monitorEntry), matchers))) {
            filtered.add(monitorEntry);
         }
      }
      // A new list is returned and the input list is left as it was.
      return (ArrayList<?>)filtered;
   }

   /**
    * Null entries in the array are skipped. matches() needs the whole string to match, not just
    * part of it. reset(text) lets the same Matcher be reused for each row.
    */
   private boolean matchesAny(String text, Matcher[] matchers) {
      // With no non-null matcher this returns false, and filterRows then drops every row.
      for (Matcher matcher : matchers) {
         if (matcher != null) {
            matcher.reset(text);
            if (matcher.matches()) {
               return true;
            }
         }
      }
      return false;
   }

   @Override
   protected int getDefaultSortColumn() {
      return TIME_COLUMN;
   }

   private String getOwningThreadName(MonitorEntry monitorEntry) {
      // Thread ids are turned into labels through the main panel on every call, whether for
      // display, search, filter or sort.
      return MonitorDescriptions.getThreadLabel(this.getSymbolTable(), monitorEntry.getOwningThreadId());
   }

   private String getWaitingThreadName(MonitorEntry monitorEntry) {
      return MonitorDescriptions.getThreadLabel(this.getSymbolTable(), monitorEntry.getWaitingThreadId());
   }

   private String getMonitorClassName(MonitorEntry monitorEntry) {
      return MonitorDescriptions.getMonitorClassName(this.getSymbolTable(), monitorEntry);
   }

   /**
    * Orders two MonitorEntry rows by the owner's current sort column. The name columns compare
    * resolved names with String.compareTo, so that ordering is case-sensitive and by char value.
    */
   private class RowComparator implements Comparator<Object> {
      public int compare(Object o1, Object o2) {
         MonitorEntry entry1 = (MonitorEntry)o1;
         MonitorEntry entry2 = (MonitorEntry)o2;
         int result = 0;
         int sortColumn = ContentionTableModel.this.getSortColumn();
         switch (sortColumn) {
            case TIME_COLUMN:
               result = this.compareLong(entry1.getTime(), entry2.getTime());
               break;
            case DURATION_COLUMN:
               result = this.compareInt(entry1.getDurationValue(), entry2.getDurationValue());
               break;
            case TYPE_COLUMN:
               result = this.compareInt(entry1.getType().ordinal(), entry2.getType().ordinal());
               break;
            case MONITOR_ID_COLUMN:
               result = this.compareInt(entry1.getMonitorId(), entry2.getMonitorId());
               break;
            case MONITOR_CLASS_COLUMN:
               result = ContentionTableModel.this.getMonitorClassName(entry1).compareTo(ContentionTableModel.this.getMonitorClassName(entry2));
               break;
            case WAITING_THREAD_COLUMN:
               result = ContentionTableModel.this.getWaitingThreadName(entry1).compareTo(ContentionTableModel.this.getWaitingThreadName(entry2));
               break;
            case OWNING_THREAD_COLUMN:
               result = ContentionTableModel.this.getOwningThreadName(entry1).compareTo(ContentionTableModel.this.getOwningThreadName(entry2));
               break;
         }
         // Ties on any column but time fall back to time, newest first, and this return skips the
         // descending flip. For example, equal durations at times 5 and 9 put the entry at 9 first
         // in either direction.
         if (sortColumn != TIME_COLUMN && result == 0) {
            return -1 * this.compareLong(entry1.getTime(), entry2.getTime());
         }
         // Descending flips the sign, so durations 3 and 7 compare as -1 ascending and 1
         // descending.
         return result * (ContentionTableModel.this.isSortDescending() ? -1 : 1);
      }

      @Override
      public boolean equals(Object o) {
         // Two comparators are equal only when they are the same object.
         return o == this;
      }

      private int compareLong(long value1, long value2) {
         if (value1 < value2) {
            return -1;
         }
         if (value1 > value2) {
            return 1;
         }
         return 0;
      }

      private int compareInt(int value1, int value2) {
         if (value1 < value2) {
            return -1;
         }
         if (value1 > value2) {
            return 1;
         }
         return 0;
      }

      public int compareBoolean(boolean value1, boolean value2) {
         if (value1 == value2) {
            return 0;
         }
         if (!value1 & value2) {
            return -1;
         }
         return 1;
      }

   }
}
