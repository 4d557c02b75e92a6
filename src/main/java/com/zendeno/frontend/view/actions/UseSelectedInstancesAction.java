/*
 * Toolbar action labelled "Use Selected Instances" that forwards every trigger to the tree view's
 * performUse and keeps no state beyond that view.
 */
package com.zendeno.frontend.view.actions;

import com.zendeno.frontend.memory.views.BaseTreeView;
import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;

public class UseSelectedInstancesAction extends ToolbarAction
{
	private BaseTreeView controller;

	public UseSelectedInstancesAction(BaseTreeView controller)
	{
		this.controller = controller;
		putValue(NAME, "Use Selected Instances");
	}

	public void actionPerformed(ActionEvent e)
	{
		controller.performUse();
	}
}
