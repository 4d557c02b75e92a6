/*
 * Swing action base that keeps the tree view it was built with and hands it to subclasses through
 * getController; its own actionPerformed does nothing.
 */
package com.zendeno.frontend.view.actions;

import com.zendeno.frontend.memory.views.BaseTreeView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ControllerAction extends AbstractAction
{
	private BaseTreeView controller;

	public ControllerAction(BaseTreeView controller)
	{
		this.controller = controller;
	}

	public void actionPerformed(ActionEvent e)
	{
	}

	protected BaseTreeView getController()
	{
		return controller;
	}
}
