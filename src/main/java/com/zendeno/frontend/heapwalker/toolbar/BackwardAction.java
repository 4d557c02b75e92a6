/*
 * Toolbar action that moves the heap walker one step back in its browsing history by calling
 * goBack on the SnapshotController given to the constructor. The constructor fills the standard
 * Swing action keys plus the custom "largeIcon" and "toolbarText" keys read through ToolbarAction.
 */
package com.zendeno.frontend.heapwalker.toolbar;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.views.heapwalker.SnapshotController;
import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class BackwardAction extends ToolbarAction {

	private static final Icon backwardSmallIcon = FrontendApplication.loadIcon("browser_backward_16.png");
	private static final Icon backwardLargeIcon = FrontendApplication.loadIcon("browser_backward_24.png");
	
	private SnapshotController heapWalker;

	public BackwardAction(SnapshotController heapWalker) {
		this.heapWalker = heapWalker;
		putValue(Action.NAME, "Backward");
		putValue(Action.SHORT_DESCRIPTION, "Go one step backward in the heap walker browsing history");
		putValue(Action.SMALL_ICON, backwardSmallIcon);
		putValue("largeIcon", backwardLargeIcon);
		putValue("toolbarText", "Back");
		
		// Created disabled, so any button bound to this action stays inert until setEnabled(true)
		// is called on it.
		setEnabled(false);
	}

	public void actionPerformed(ActionEvent e) {
		heapWalker.goBack();
	}

}
