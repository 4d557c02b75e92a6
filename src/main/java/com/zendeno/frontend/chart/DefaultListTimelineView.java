/*
 * Builds a ChartPopupMenu for the given holder and adds its menu items straight away.
 */
package com.zendeno.frontend.chart;

public class DefaultListTimelineView extends ChartPopupMenu
{
  public DefaultListTimelineView(ChartPanel2 holder)
  {
    super(holder);
    addMenuItems();
  }
}
