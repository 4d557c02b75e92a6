/*
 * Renders the duration column, treating each Long value as microseconds and scaling it to a
 * readable unit, and supplies plain text for exports.
 */
package com.zendeno.frontend.views.monitors.usage;

import com.ui.widgets.Renderers.StyledRenderer;
import com.zendeno.frontend.sortedtable.ExportableRenderer;

import java.awt.Component;
import java.util.List;

import javax.swing.JTable;

public class DurationCellRenderer extends StyledRenderer implements ExportableRenderer {

   public DurationCellRenderer() {
      super(4, false, true);
   }

   public void appendHeader(List<String> panelList, String column) {
      panelList.add(column);
   }

   public void appendValue(List<String> panelList, Object value) {
      // The export takes the value's toString(), so exported durations are not scaled into units.
      panelList.add(value.toString());
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      String text;
      if (value instanceof Long) {
         text = formatDuration((Long) value);
      } else {
         text = "";
      }
      return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
   }

   private String formatDuration(long duration) {
      // Integer division truncates, so 9999 shows as 9999 µs, 2,500,000 as 2500 ms and 12,345,678
      // as 12 s.
      if (duration < 10000) {
         return String.valueOf(duration) + " \u00b5s";
      } else if (duration < 10000000) {
         return String.valueOf(duration / 1000) + " ms";
      } else {
         return String.valueOf(duration / 1000000) + " s";
      }
   }

}
