/*
 * Shows a tracer time value as an offset from the row's relative start time, in bold and
 * right-aligned, with mixed time units. It can also report the width its widest expected label
 * needs.
 */
package com.zendeno.frontend.cpu.tracer;

import com.ui.widgets.Renderers;
import com.zendeno.frontend.choices.TimeUnit;
import com.zendeno.frontend.ui.ValueFormatter;
import com.zendeno.frontend.views.card.ValueFormat;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * A renderer for the value of the time column of the tracer.
 */
public class TracerTimeCellRenderer extends Renderers.StyledRenderer {

  //---Attributes------------------------------------------------------------------------------

  private Font boldFont;

  /**
   * Provides the per-row start time that each cell value is measured against.
   */
  private TreeTable2 model;

  //---Constructors----------------------------------------------------------------------------

  public TracerTimeCellRenderer(TreeTable2 model) {
    // Right alignment together with LEFT text position puts any text to the left of an icon.
    super(SwingConstants.RIGHT, false, true);

    this.model = model;
    // Derived once from the initial font and reused for every cell and for the prototype width.
    boldFont = getFont().deriveFont(Font.BOLD);
    setHorizontalTextPosition(SwingConstants.LEFT);
  }

  //---Overridden methods----------------------------------------------------------------------

  @Override
  public Component getTableCellRendererComponent(
          JTable table,
          Object value,
          boolean isSelected,
          boolean hasFocus,
          int row,
          int column)
  {
    // A cell value of 1500 in a row whose start time is 1000 gives a delta of 500, which is
    // written after "+ ".
    long startTime = model.getRelativeTimeAt(row);
    // The value must be a Long.
    long delta = ((Long) value).longValue() - startTime;
    StringBuffer buf = new StringBuffer();
    buf.append("+ ");

    // Formats the delta as TIME in TimeUnit.MIXED_UNITS.
    ValueFormatter.format(buf, delta, ValueFormat.TIME, TimeUnit.MIXED_UNITS);

    super.getTableCellRendererComponent(
            table,
            buf,
            isSelected,
            hasFocus,
            row,
            column);

    // Set after the superclass call, so the bold font always overrides whatever the superclass
    // chose.
    setFont(boldFont);

    return this;
  }

  //---Public methods--------------------------------------------------------------------------

  public int getPrototypeWidth() {
    // Sets bold font and sample text on the renderer itself, and they stay there after the call.
    setFont(boldFont);
    setText("+ 9999 s 999 ms 999 ms");

    return getPreferredSize().width;
  }
}
