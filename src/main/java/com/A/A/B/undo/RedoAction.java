/*
 * Toolbar action tied to an UndoController: the constructor sets its name, icons and a tooltip
 * that ends in the key text, and performing it calls redo. UndoRedoManager switches its enabled
 * state.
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
 * Action that asks its controller to redo the last undone edit.
 */
public class RedoAction extends ToolbarAction {
	/**
	 * Both icons load once, when the class initialises, and every instance shares them.
	 */
	public final static Icon smallRedoIcon = Icons.loadIcon("redo_16.png");
	public final static Icon largeRedoIcon = Icons.loadIcon("redo_24.png");
	
	private UndoController controller;
		
	public RedoAction(UndoController controller, KeyStroke redoStroke) {
		this.controller = controller;
		
		this.putValue(Action.NAME, "Redo");
		this.putValue(Action.SMALL_ICON, smallRedoIcon);
		// Stored under a plain string key rather than an Action constant.
		this.putValue("largeIcon", largeRedoIcon);
		this.putValue(Action.SHORT_DESCRIPTION, 
		    "Redo edit" + DialogKeyBinder.getKeyText(redoStroke));
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		controller.redo();
	}
}
