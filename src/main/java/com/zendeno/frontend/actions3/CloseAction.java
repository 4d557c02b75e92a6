/*
 * A toolbar action labelled "Close" with the remove icon. When triggered, it calls close on the
 * Comparison passed to its constructor, which it keeps as its only state.
 */
package com.zendeno.frontend.actions3;

import com.zendeno.frontend.comparison.run.Comparison;
import com.ui.widgets.Icons;
import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class CloseAction extends ToolbarAction
{
   private static final Icon closeIcon = Icons.REMOVE_ICON;

   private Comparison owner;

   public CloseAction(Comparison theOwner)
   {
      owner = theOwner;
      putValue(Action.NAME, "Close");
      putValue(Action.SMALL_ICON, closeIcon);
   }

   public void actionPerformed(ActionEvent event)
   {     
      owner.close();
   }   
}
