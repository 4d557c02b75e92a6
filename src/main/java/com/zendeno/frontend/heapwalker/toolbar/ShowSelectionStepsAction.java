/*
 * Toolbar action that asks the HeapWalkerView's view panel to update its split state. Per its
 * description, this shows the selection steps that led to the current object set. It is created
 * disabled, like the other toolbar actions here.
 */
package com.zendeno.frontend.heapwalker.toolbar;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class ShowSelectionStepsAction extends ToolbarAction {

	private static final Icon selectionSmallIcon = FrontendApplication.loadIcon("heap_selection_16.png");
	private static final Icon selectionLargeIcon = FrontendApplication.loadIcon("heap_selection_24.png");
	
	private HeapWalkerView heapSession;

	public ShowSelectionStepsAction(HeapWalkerView heapSession) {
		this.heapSession = heapSession;
		putValue(Action.NAME, "Show Selection Steps");
		putValue(Action.SHORT_DESCRIPTION, "Show all selection steps that lead to the current object set");
		putValue(Action.SMALL_ICON, selectionSmallIcon);
		putValue("largeIcon", selectionLargeIcon);
		putValue("toolbarText", new String[] { "Show", "Selection" });
		
		setEnabled(false);
	}

	public void actionPerformed(ActionEvent e) {
		// The panel is fetched through getViewPanel on every click rather than cached, so the call
		// reaches whichever panel the view returns at that moment.
		heapSession.getViewPanel().updateSplitState();
	}
}
