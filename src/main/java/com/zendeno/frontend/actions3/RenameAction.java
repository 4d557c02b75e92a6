/*
 * A toolbar action labelled "Rename" with the application's rename icon. When performed, it
 * forwards to rename on the Comparison given at construction, and it holds no other state than
 * that owner.
 */
package com.zendeno.frontend.actions3;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.comparison.run.Comparison;
import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class RenameAction extends ToolbarAction
{
   private Comparison owner;

   private static final Icon renameIcon = FrontendApplication.RENAME_ICON;
   
   public RenameAction(Comparison theOwner)
   {
      owner = theOwner;
      putValue(Action.NAME, "Rename");
      putValue(Action.SMALL_ICON, renameIcon);
   }

   public void actionPerformed(ActionEvent event)
   {
      owner.rename();
   }
}
