/*
 * Shows a trace count as a number in parentheses, with "trace" for exactly one and "traces"
 * otherwise, and can report the pixel width needed for large counts.
 */
package com.zendeno.frontend.cpu.tracer;

import com.zendeno.frontend.table.NumericCellRenderer;

import javax.swing.JTable;

/**
 * Renders a number of traces in parentheses.
 */
public class TraceCountCellRenderer extends NumericCellRenderer {

  //---Overridden methods----------------------------------------------------------------------

  @Override
  protected Object formatValue(Object obj) {
    // The value must be a Number. A count of 1 gives "(", the formatted 1 and " trace)", while 0
    // or 2 take " traces".
    return "(" + super.formatValue(obj)
            + (((Number) obj).longValue() == 1L ? " trace" : " traces") + ")";
  }

  public int getPrototypeWidth() {
    // Renders 99999999 as selected in a throwaway JTable, so the width fits counts of up to eight
    // digits.
    getTableCellRendererComponent(new JTable(), new Long(99999999L), true, false, 0, 0);
    return getPreferredSize().width;
  }
}
