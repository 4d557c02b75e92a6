/*
 * Draws a group's name cell with the group icon and the name in brackets, so "core" is shown as
 * "[core]"; GROUP_ICON is also used by the label of the group name editor.
 */
package com.zendeno.frontend.filters.table;

import com.zendeno.frontend.FrontendApplication;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class GroupIconCellRenderer extends DefaultTableCellRenderer
{
  public static final Icon GROUP_ICON = FrontendApplication.loadIcon("group_16.png");

  @Override
  public Component getTableCellRendererComponent(JTable table, Object valueObj, boolean isSelected, boolean hasFocus, int row, int column)
  {
    String parameterName = (String)valueObj;
    super.getTableCellRendererComponent(table, "[" + parameterName + "]", isSelected, hasFocus, row, column);
    setIcon(GROUP_ICON);
    return this;
  }
}
