/*
 * Toggle action that switches the chart widget between scaling to fit the window and a fixed
 * scale. actionPerformed flips the scaling flag and lays the chart out again; refresh then updates
 * the icon, name and tooltip, which always describe the opposite of the current mode, that is what
 * the next press will do.
 */
package com.zendeno.frontend.views.chart.actions;

import com.zendeno.frontend.chart.ChartPanel2;
import com.zendeno.frontend.chart.GraphComponent;
import com.zendeno.frontend.FrontendApplication;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class ZoomOptionsMenu extends AbstractAction {

  public ZoomOptionsMenu(ChartPanel2 control) {
    this.control = control;
  }

  private static final Icon fitIcon = FrontendApplication.loadIcon("zoom_fit_horizontal_16.png");
  private static final Icon continueIcon = FrontendApplication.loadIcon("zoom_continue_16.png");
  private ChartPanel2 control;

  public void actionPerformed(ActionEvent e) {
    GraphComponent graphComponent = control.getChartWidget();
    graphComponent.setScalingEnabled(!graphComponent.isScalingEnabled());
    graphComponent.updateLayout();
  }

  public void refresh() {
    GraphComponent graphComponent = control.getChartWidget();
    if (graphComponent.isScalingEnabled()) {
      putValue(AbstractAction.SMALL_ICON, continueIcon);
      putValue(NAME, "Continue at Fixed Scale");
      putValue(AbstractAction.SHORT_DESCRIPTION, "Continue at fixed scale");
    } else {
      putValue(AbstractAction.SMALL_ICON, fitIcon);
      putValue(NAME, "Scale To Fit Window");
      putValue(AbstractAction.SHORT_DESCRIPTION, "Scale to fit window");
    }
    // Enabled only for a positive total span; with a span of zero there is nothing to scale.
    setEnabled(graphComponent.getTotalSpan() > 0);
    // Keeps the graph's reset button in step with the new scaling state.
    graphComponent.refreshResetButton();
  }
}
