package com.zendeno.frontend.heapwalker.view.action;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.memory.views.HeapViewPanel;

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
	 * Loaded once per class and shared by all instances.
	 */
	private final static Icon classesIcon = FrontendApplication.loadIcon("heap_classes_16.png");

}
