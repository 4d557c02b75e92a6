/*
 * Toolbar action that clears a graph panel's selection, worded in singular or plural from the
 * panel's interval mode and created disabled.
 */
package com.zendeno.frontend.views.chart.actions;

import com.zendeno.frontend.chart.AbstractGraphPanel;
import com.zendeno.frontend.FrontendApplication;
import com.ui.platform.TextUtil;
import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class ClearSelectionAction extends ToolbarAction {

  public ClearSelectionAction(AbstractGraphPanel selection) {
    this.selection = selection;
    String str = "selection";
    // Only MULTIPLE_INTERVALS gives the plural, for example the name "Clear Selections" and the
    // tooltip "Clear all selections".
    if (selection.getIntervalMode() == AbstractGraphPanel.IntervalMode.MULTIPLE_INTERVALS) {
      str += "s";
    }
    putValue(SMALL_ICON, clearIcon);
    putValue(NAME, "Clear " + TextUtil.capitalizeFirst(str));
    putValue(SHORT_DESCRIPTION, "Clear all " + str);
    // This class never enables the action again.
    setEnabled(false);
  }

  private static final Icon clearIcon = FrontendApplication.loadIcon("clear_selection_16.png");
  private AbstractGraphPanel selection;

  public void actionPerformed(ActionEvent e) {
    selection.refreshView2();
  }
}
