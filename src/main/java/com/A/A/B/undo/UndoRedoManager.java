/*
 * Records edits to one text component's document in an UndoManager capped at 300 edits. It also
 * binds the undo and redo keystrokes and actions on that component. Edits that arrive between
 * beginCompound and endCompound collect into one CompoundEdit, so a single undo reverses them all.
 * After each history change, updateActions sets both actions' enabled state from canUndo and
 * canRedo.
 */
package com.A.A.B.undo;

import com.ui.widgets.ShortcutMenu;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * Entry point for undo.
 *
 * This keeps track of edits to a text component and allows undo and redo.
 */
public class UndoRedoManager implements UndoableEditListener, UndoController {
	public final static String UNDO_KEY = "undo";
	public final static String REDO_KEY = "redo";

	private UndoAction undoAction;
	private RedoAction redoAction;
	private UndoManager undoManager = new UndoManager();
	private CompoundEdit compoundEdit;
	
	/**
	 * Undo is the menu shortcut modifier with Z; redo adds Shift to the same key.
	 */
	public final static KeyStroke UNDO_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_Z, 
	    ShortcutMenu.menuShortcutMask);

	private static final KeyStroke REDO_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_Z, 
	    ShortcutMenu.menuShortcutMask | InputEvent.SHIFT_MASK);
	
	public UndoRedoManager(JTextComponent textComponent) {
		// Past 300 edits, the oldest are dropped.
		undoManager.setLimit(300);

		// Only the document the component holds at this moment is observed.
		textComponent.getDocument().addUndoableEditListener(this);

		InputMap inputMap = textComponent.getInputMap();
		inputMap.put(UNDO_STROKE, UNDO_KEY);
		inputMap.put(REDO_STROKE, REDO_KEY);

		undoAction = new UndoAction(this, UNDO_STROKE);
		redoAction = new RedoAction(this, REDO_STROKE);

		ActionMap actionMap = textComponent.getActionMap();
		actionMap.put(UNDO_KEY, undoAction);
		actionMap.put(REDO_KEY, redoAction);
		// Both actions exist by now, so this call is valid; with an empty history both start
		// disabled.
		updateActions();
	}

	public UndoAction getUndoAction() {
		return undoAction;
	}

	public RedoAction getRedoAction() {
		return redoAction;
	}

	public void undoableEditHappened(UndoableEditEvent e) {
		UndoableEdit edit = e.getEdit();
		// While a compound is open, edits bypass the UndoManager, so the actions' state stays the
		// same until endCompound.
		if (compoundEdit != null) {
			compoundEdit.addEdit(edit);
		} else {
			undoManager.addEdit(edit);
		}
		updateActions();
	}

	public void undo() {
		try {
			undoManager.undo();
		} catch (CannotUndoException ex) {
			// A failed undo is only printed, and the actions are still refreshed.
			ex.printStackTrace();
		}
		updateActions();
	}

	public void redo() {
		try {
			undoManager.redo();
		} catch (CannotRedoException ex) {
			ex.printStackTrace();
		}
		updateActions();
	}

	private void updateActions() {
		undoAction.setEnabled(undoManager.canUndo());
		redoAction.setEnabled(undoManager.canRedo());
	}

	// Forget the undo/redo on the component
	public void clearHistory() {
		undoManager.discardAllEdits();
		updateActions();
	}

	// Multiple edits looks like one
	public void beginCompound() {
		// Calls must not nest: a second beginCompound replaces the open compound and drops the
		// edits it had collected.
		compoundEdit = new CompoundEdit();
	}

	// Finish multiple edits
	public void endCompound() {
		// Must follow beginCompound, since compoundEdit is null otherwise; end() closes the
		// compound so it takes no more edits and undoes as one step.
		compoundEdit.end();
		undoManager.addEdit(compoundEdit);
		compoundEdit = null;
		updateActions();
	}
}
