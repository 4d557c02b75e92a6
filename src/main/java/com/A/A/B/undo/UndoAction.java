/*
 * Toolbar action tied to an UndoController: the constructor sets its name, icons and a key-text
 * tooltip, and performing it calls undo. UndoRedoManager switches its enabled state.
 */
package com.A.A.B.undo;

import com.ui.widgets.DialogKeyBinder;
import com.ui.widgets.Icons;
import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Action that asks its controller to undo the last edit.
 */
public class UndoAction extends ToolbarAction {
	/**
	 * Loaded once, when the class initialises, and shared by every instance.
	 */
	public final static Icon smallUndoIcon = Icons.loadIcon("undo_16.png");
	public final static Icon largeUndoIcon = Icons.loadIcon("undo_24.png");
	
	private UndoController controller;
	
	public UndoAction(UndoController controller, KeyStroke undoStroke) {
		this.controller = controller;
		
		this.putValue(Action.NAME, "Undo");
		this.putValue(Action.SMALL_ICON, smallUndoIcon);
		// Stored under a plain string key rather than an Action constant.
		this.putValue("largeIcon", largeUndoIcon);
		this.putValue(Action.SHORT_DESCRIPTION, 
		    "Undo edit" + DialogKeyBinder.getKeyText(undoStroke));
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		controller.undo();
	}
}
