/*
 * Shows a trigger in a trigger set list as its description text with its type's small icon. Colors
 * and selection are left to the default renderer, which is given the description in place of the
 * trigger.
 */
package com.zendeno.frontend.trigger;

import com.zendeno.frontend.trigger3.Trigger;
import com.zendeno.frontend.trigger3.TriggerType;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class TriggerSetCellRenderer extends DefaultListCellRenderer {
  @Override
  public Component getListCellRendererComponent(JList aList, Object aValue, int aIndex, boolean aIsSelected, boolean aCellHasFocus) {
    Trigger trigger = (Trigger) aValue;
    super.getListCellRendererComponent(aList, trigger.getDescription(), aIndex, aIsSelected, aCellHasFocus);
    setIcon(TriggerType.forTrigger(trigger).getSmallIcon());
    return this;
  }
}
