/*
 * Toolbar action that has the HeapWalkerView take a fresh heap snapshot by calling
 * takeSnapshotAgain. The constructor only sets the Swing action keys, the large icon and a
 * two-part toolbar label, and leaves the action disabled.
 */
package com.zendeno.frontend.heapwalker.toolbar;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class TakeHeapSnapshotAction extends ToolbarAction {

	private static final Icon snapshotSmallIcon = FrontendApplication.loadIcon("snapshot_16.png");
	private static final Icon snapshotLargeIcon = FrontendApplication.loadIcon("snapshot_24.png");
	
	private HeapWalkerView heapSession;

	public TakeHeapSnapshotAction(HeapWalkerView heapSession) {
		this.heapSession = heapSession;
		putValue(Action.NAME, "Take Heap Snapshot");
		putValue(Action.SHORT_DESCRIPTION, "Take a new heap snapshot and browse it in the heap walker view");
		putValue(Action.SMALL_ICON, snapshotSmallIcon);
		putValue("largeIcon", snapshotLargeIcon);
		putValue("toolbarText", new String [] {"Take", "Snapshot"});
		
		setEnabled(false);
	}
	
	public void actionPerformed(ActionEvent e) {
		// Each click triggers a new snapshot. Nothing here guards against repeated clicks while
		// one is still being taken.
		heapSession.takeSnapshotAgain();
	}

}
