package com.zendeno.frontend.methodstats.toolbar;

import com.ui.widgets.ToolbarAction;
import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.core.heapdump.SlotStats;
import com.zendeno.frontend.Frontend;
import com.zendeno.frontend.views.common.calltree.icons.CallTreeIcons;
import com.zendeno.frontend.methodstats.MethodStatisticsView;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class AddExceptionalMethodAction extends ToolbarAction
{
   private static final Icon ICON = CallTreeIcons.ADD_ICON;
   private MethodStatisticsView view;

   /**
    * Starts disabled; nothing in this class enables it.
    */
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
      // Does nothing when no method is selected, or when no method info is found for the
      // selection's timestamp.
      SlotStats selected = view.getSelectedMethod();
      
      if (selected == null)
         return;
      
      Frontend frontend = view.getFrontend();
      MethodInfo2 methodInfo = frontend.getMainPanel().findMethodInfo(selected.getTimestamp());
            
      if (methodInfo != null)
         frontend.addExceptionalMethod(methodInfo, view.getWindow());
   }
}
