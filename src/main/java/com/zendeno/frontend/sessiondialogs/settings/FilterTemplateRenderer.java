/*
 * Draws filter template entries in a list: a null entry stands for the default excludes and gets
 * the system icon with a fixed label, while every other entry uses the filters icon.
 */
package com.zendeno.frontend.sessiondialogs.settings;

import com.zendeno.frontend.sessiondialogs.SessionSettingsDialog;
import com.zendeno.frontend.profiling.TemplateCellRenderer;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

public class FilterTemplateRenderer extends DefaultListCellRenderer
{
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
  {
    Icon _icon;
    
    if (value == null)
    {
      // Special case: use filter settings defaults
      value = "[Default excludes]";
      _icon = TemplateCellRenderer.systemIcon;
    }
    else
    {
      _icon = SessionSettingsDialog.filtersIcon;
    }
    
    // DefaultListCellRenderer resets the icon for non-Icon values, so the chosen icon has to be
    // set after this call.
    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

    setIcon(_icon);

    return this;
  }
}
