/*
 * Draws the type column: the default renderer shows the FilterMode value as text, and the icon for
 * that mode is then set beside it; the value is the mode that FilterRow returns for this column.
 */
package com.zendeno.frontend.filters.table;

import com.zendeno.frontend.filters.FilterMode;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TypeCellRenderer extends DefaultTableCellRenderer
{
  @Override
  public Component getTableCellRendererComponent(JTable table, Object valueObj, boolean isSelected, boolean hasFocus, int row, int column)
  {
    super.getTableCellRendererComponent(table, valueObj, isSelected, hasFocus, row, column);
    FilterMode mode = (FilterMode)valueObj;
    setIcon(mode.getFilterIcon());
    return this;
  }
}
