/*
 * "Zoom Out" action that raises the chart widget's zoom level by one per press, the counterpart of
 * ZoomLevelMenu.
 */
package com.zendeno.frontend.views.chart.actions;

import com.zendeno.frontend.chart.ChartPanel2;
import com.zendeno.frontend.chart.GraphComponent;
import com.zendeno.frontend.FrontendApplication;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ZoomRangeMenu extends AbstractAction {

  private ChartPanel2 control;

  public ZoomRangeMenu(ChartPanel2 control) {
    this.control = control;
    putValue(NAME, "Zoom Out");
    putValue(AbstractAction.SMALL_ICON, FrontendApplication.loadIcon("zoom_out_16.png"));
    putValue(AbstractAction.SHORT_DESCRIPTION, "Zoom out");
  }

  public void actionPerformed(ActionEvent e) {
    GraphComponent graphComponent = control.getChartWidget();
    // Zooming out adds one, for example level 3 becomes 4; no limit is applied here before the
    // level is passed on.
    graphComponent.setZoomLevel(graphComponent.getZoomLevel() + 1);
  }
}
