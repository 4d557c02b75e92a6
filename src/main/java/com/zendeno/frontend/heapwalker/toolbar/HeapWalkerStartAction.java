/*
 * Toolbar action that brings the heap walker back to its classes view by calling showClassesView
 * on the SnapshotController it holds. Its description says this also resets the current object set
 * to all objects on the heap. That reset rests entirely on the controller.
 */
package com.zendeno.frontend.heapwalker.toolbar;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.views.heapwalker.SnapshotController;
import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class HeapWalkerStartAction extends ToolbarAction {

	private static final Icon homeSmallIcon = FrontendApplication.loadIcon("home_16.png");
	private static final Icon homeLargeIcon = FrontendApplication.loadIcon("home_24.png");
	
	private SnapshotController heapWalker;

	public HeapWalkerStartAction(SnapshotController heapWalker) {
		this.heapWalker = heapWalker;
		putValue(Action.NAME, "Heap Walker Start View");
		putValue(Action.SHORT_DESCRIPTION, "Go to to the classes view of the heap walker and set the current object set to " +
				"all objects on the heap");
		putValue(Action.SMALL_ICON, homeSmallIcon);
		putValue("largeIcon", homeLargeIcon);
		// Unlike Backward and Forward, the toolbar text is a two-element String array, "Go To" and
		// "Start", rather than a single String.
		putValue("toolbarText", new String [] {"Go To", "Start"});
		
		// Starts disabled and only reacts once setEnabled(true) is called on it.
		setEnabled(false);
	}

	public void actionPerformed(ActionEvent e) {
		heapWalker.showClassesView();
	}

}
