package com.zendeno.frontend.trigger;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.trigger3.TriggerType;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

public class TriggerTypeRenderer extends DefaultListCellRenderer {
  @Override
  public Component getListCellRendererComponent(JList aList, Object aValue, int aIndex, boolean aIsSelected, boolean aCellHasFocus) {
    // The default renderer sets the text and colors first; only the icon is changed afterwards.
    super.getListCellRendererComponent(aList, aValue, aIndex, aIsSelected, aCellHasFocus);
    if (aValue instanceof TriggerType)  {
      TriggerType tt = (TriggerType) aValue;
      setIcon(tt.getSmallIcon());
    } else setIcon(fallbackIcon);
    return this;
  }


  /**
   * Loaded once when the class is initialized and shared by every instance.
   */
  private static Icon fallbackIcon = FrontendApplication.loadIcon("choose_16.png");
}
