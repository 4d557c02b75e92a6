/*
 * "Zoom In" action that lowers the chart widget's zoom level by one each time it is performed.
 */
package com.zendeno.frontend.views.chart.actions;

import com.zendeno.frontend.chart.ChartPanel2;
import com.zendeno.frontend.chart.GraphComponent;
import com.zendeno.frontend.FrontendApplication;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ZoomLevelMenu extends AbstractAction {

  private ChartPanel2 control;

  public ZoomLevelMenu(ChartPanel2 control) {
    this.control = control;
    putValue(NAME, "Zoom In");
    putValue(AbstractAction.SMALL_ICON, FrontendApplication.loadIcon("zoom_in_16.png"));
    putValue(AbstractAction.SHORT_DESCRIPTION, "Zoom in");
  }

  public void actionPerformed(ActionEvent e) {
    GraphComponent graphComponent = control.getChartWidget();
    // Zooming in subtracts one, for example level 3 becomes 2; ZoomRangeMenu adds one to zoom out.
    // No limit is applied here before the level is passed on.
    graphComponent.setZoomLevel(graphComponent.getZoomLevel() - 1);
  }
}
