/*
 * Base for the toolbar actions that switch the HeapViewPanel between named heap views.
 * actionPerformed reads the event's command string and asks getNoticeKey, which subclasses
 * override, for the key to show. It then calls showView on the panel. bindHeapWalker is an empty
 * hook that subclasses use to take pending settings from an ObjectSetViewDialog.
 */
package com.zendeno.frontend.heapwalker.view.action;

import com.zendeno.frontend.memory.views.HeapViewPanel;
import com.zendeno.frontend.heapwalker.ObjectSetViewDialog;
import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;

import javax.swing.JToggleButton;

public abstract class HeapViewAction extends ToolbarAction {

	/**
	 * Command strings callers can put on the ActionEvent to select history mode or new-data-set
	 * mode. They are not final.
	 */
	public static String newDataSetCommand = "newDataSet";
	public static String historyCommand = "history";
	
	public static final String overviewIconKey = "overviewIcon";

	private HeapViewPanel viewHost;
	private String viewName;

	public HeapViewAction(HeapViewPanel viewPanel, String viewName) {
		this.viewHost = viewPanel;
		this.viewName = viewName;
	}

	public String getViewName() {
		return viewName;
	}

	protected HeapViewPanel getViewHost() {
		return viewHost;
	}

	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		// Comparing from the constant side keeps a null command from throwing. A null command
		// means neither mode applies.
		boolean isHistoryMode = actionCommand != null && actionCommand.equals(historyCommand);
		boolean isNewDataSet = actionCommand != null && actionCommand.equals(newDataSetCommand);

		if (viewName != null) {
			String noticeKey = getNoticeKey();
			// True when a toggle button re-fires for the view that is already current. It is
			// passed on to showView together with history mode.
			boolean isToolbarButton = e.getSource() instanceof JToggleButton && noticeKey.equals(viewHost.getCurrentViewKey());
			// Arguments in order: the key to show, whether it is a history or repeat request,
			// whether the data set is new, and null for the last parameter.
			viewHost.showView(noticeKey, isHistoryMode || isToolbarButton,
					isNewDataSet, null);
		}
	}

	@Override
	public String toString() {
		return (String) getValue(NAME);
	}
	
	// Key of the view to show; subclasses may return a notice key instead.
	protected String getNoticeKey() {
		return viewName;
	}
	
	/**
	 * Default is an empty string. TimeAction returns "noChronoNotice" instead.
	 */
	public Object getDefaultNotice() {
		return "";
	}

	public void bindHeapWalker(ObjectSetViewDialog viewSet) {
	}

}
