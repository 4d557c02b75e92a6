/*
 * Toolbar action that registers the method selected in the method statistics view as an
 * exceptional method. It starts disabled, looks up the method info for the selected row's
 * timestamp through the main panel, and hands it to the session window with its frame as dialog
 * parent.
 */
package com.zendeno.frontend.methodstats.toolbar;

import com.ui.widgets.ToolbarAction;
import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.core.heapdump.SlotStats;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.methodstats.MethodStatisticsView;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class AddExceptionalMethodAction extends ToolbarAction
{
   private static final Icon ICON = FrontendApplication.loadIcon("add_exceptional_16.png");
   private MethodStatisticsView view;

   public AddExceptionalMethodAction(MethodStatisticsView view)
   {
      this.view = view;

      putValue(Action.NAME, "Add as exceptional method");
      putValue(Action.SHORT_DESCRIPTION, "Add the selected method as an exceptional method");
      putValue(Action.SMALL_ICON, ICON);
      setEnabled(false);
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      SlotStats selected = view.getSelectedMethod();
      
      // With no selected method the action does nothing.
      if (selected == null)
         return;
      
      SessionWindow frontend = view.getModel();
      MethodInfo2 methodInfo = frontend.getMainPanel().findMethod(selected.getTimestamp());
            
      // If no method info is found for the timestamp nothing is added.
      if (methodInfo != null)
         frontend.addExceptionalMethod(methodInfo, frontend.getFrame());
   }
}
