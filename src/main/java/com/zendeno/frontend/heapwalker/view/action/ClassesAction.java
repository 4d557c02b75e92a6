package com.zendeno.frontend.heapwalker.view.action;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.memory.views.HeapViewPanel;

import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.views.heapwalker.PathFinderSettings;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Toolbar action for the classes view, listing the classes in the current object set.
 */
public class ClassesAction extends HeapViewAction {

	public ClassesAction(HeapViewPanel viewPanel) {
		super(viewPanel, "classes");

		putValue(Action.NAME, "Classes");
		putValue(Action.SHORT_DESCRIPTION, "Show all classes comprising the current object set with the number of allocated objects.");
		putValue(Action.SMALL_ICON, classesIcon);
	}

	/**
	 * Shows the classes view; the class list of the current object set is asked for the first time
	 * the set is shown in it (a set keeps its list, so going back to it in the history shows the
	 * list again without a request).
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		HeapWalkerView heapWalker = getViewHost().getHeapWalkerView();
		PathFinderSettings settings = heapWalker.getCurrentSettings();
		if (heapWalker.getCurrentSet() != null && settings != null && settings.getClassList() == null) {
			heapWalker.requestReferrers(heapWalker.getCurrentSet());
		}
	}

	/**
	 * Loaded once per class and shared by all instances.
	 */
	private final static Icon classesIcon = FrontendApplication.loadIcon("heap_classes_16.png");

}
