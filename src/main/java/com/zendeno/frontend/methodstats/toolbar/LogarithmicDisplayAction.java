/*
 * Action that keeps its own toggle button model and, when fired, passes the model's selected state
 * to the distribution graph's setDistributionEnabled. Components built from getModel share that
 * state, so the graph follows whatever the toggle currently shows.
 */
package com.zendeno.frontend.methodstats.toolbar;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.methodstats.MethodDistributionGraph;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.JToggleButton;

public class LogarithmicDisplayAction extends AbstractAction
{
   private MethodDistributionGraph view;
   private ButtonModel model;

   public LogarithmicDisplayAction(MethodDistributionGraph view)
   {
      this.view = view;
      model = new JToggleButton.ToggleButtonModel();

      putValue(Action.NAME, "Logarithmic Display of Invocation Counts");
      putValue(Action.SMALL_ICON, FrontendApplication.SPACER_16X16);
   }

   public ButtonModel getModel()
   {
      return model;
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      // Reads the model rather than the event, so the graph gets the toggle's state after the
      // click.
      view.setDistributionEnabled(model.isSelected());
   }
}
