/*
 * Toolbar action that moves the heap walker one step forward in its browsing history by calling
 * goForward on the SnapshotController given to the constructor. The constructor fills the standard
 * Swing action keys plus the custom "largeIcon" and "toolbarText" keys read through ToolbarAction.
 */
package com.zendeno.frontend.heapwalker.toolbar;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.views.heapwalker.SnapshotController;
import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class ForwardAction extends ToolbarAction {

	private static final Icon forwardSmallIcon = FrontendApplication.loadIcon("browser_forward_16.png");
	private static final Icon forwardLargeIcon = FrontendApplication.loadIcon("browser_forward_24.png");

	private SnapshotController heapWalker;

	public ForwardAction(SnapshotController heapWalker) {
		this.heapWalker = heapWalker;
		putValue(Action.NAME, "Forward");
		putValue(Action.SHORT_DESCRIPTION, "Go one step forward in the heap walker browsing history");
		putValue(Action.SMALL_ICON, forwardSmallIcon);
		putValue("largeIcon", forwardLargeIcon);
		putValue("toolbarText", "Forward");
		
		// Created disabled, so any button bound to this action stays inert until setEnabled(true)
		// is called on it.
		setEnabled(false);
	}

	public void actionPerformed(ActionEvent e) {
		heapWalker.goForward();
	}

}
