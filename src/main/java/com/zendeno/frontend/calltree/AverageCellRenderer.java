package com.zendeno.frontend.calltree;

import com.zendeno.frontend.choices.ChoiceMarker;
import com.zendeno.frontend.ui.ValueFormatter;
import com.zendeno.frontend.views.card.ValueFormat;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the average value per invocation of a call tree node, i.e. its value divided by its
 * invocation count, in the unit chosen in the view settings.
 */
public class AverageCellRenderer extends DefaultTableCellRenderer {
  private ValueFormat format;
  private ChoiceMarker marker;

  public AverageCellRenderer(ValueFormat format) {
    this.format = format;
    setHorizontalAlignment(SwingConstants.RIGHT);
  }

  public void applyConfig(ChoiceMarker marker) {
    this.marker = marker;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    // The base renderer is given null so that it only applies colours and borders; the text is set
    // below.
    super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
    if (value instanceof CallNode) {
      CallNode node = (CallNode)value;
      int count = node.getEntry() == null ? 0 : node.getEntry().getCount();
      StringBuffer buffer = new StringBuffer();
      // A node without values or without invocations stays empty, which also avoids dividing by
      // zero; e.g. time 900 over count 3 shows 300.
      if (count > 0) {
        ValueFormatter.format(buffer, node.getTime() / count, format, marker);
      }
      setText(buffer.toString());
    } else {
      setText(value == null ? "" : value.toString());
    }
    return this;
  }
}
