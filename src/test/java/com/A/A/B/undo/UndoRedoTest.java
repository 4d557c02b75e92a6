package com.A.A.B.undo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.junit.jupiter.api.Test;

/**
 * Edits in a text field are undone and redone by its undo and redo actions, the ones its keys are
 * bound to.
 */
class UndoRedoTest {
    private static void perform(BaseTextField field, String key) {
        // The action is taken from the action map, as a key binding would, not called on the
        // manager directly.
        Action action = field.getActionMap().get(key);
        // A disabled action would do nothing, so the test stops here and names the key.
        assertTrue(action.isEnabled(), key);
        action.actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, key));
    }

    @Test
    void anEditIsUndoneAndRedone() throws Exception {
        BaseTextField field = new BaseTextField();
        assertFalse(field.getActionMap().get(UndoRedoManager.UNDO_KEY).isEnabled());
        field.getDocument().insertString(0, "hello", null);
        // Two separate inserts are two undo steps, so the first undo leaves "hello".
        field.getDocument().insertString(5, " world", null);
        perform(field, UndoRedoManager.UNDO_KEY);
        assertEquals("hello", field.getText());
        perform(field, UndoRedoManager.UNDO_KEY);
        assertEquals("", field.getText());
        // Once the field is back to empty, there is nothing left to undo.
        assertFalse(field.getActionMap().get(UndoRedoManager.UNDO_KEY).isEnabled());
        perform(field, UndoRedoManager.REDO_KEY);
        assertEquals("hello", field.getText());
        // The undo stroke maps to the same key as the action, so the keyboard reaches this action.
        assertEquals(UndoRedoManager.UNDO_KEY, field.getInputMap().get(UndoRedoManager.UNDO_STROKE));
    }

    @Test
    void aCompoundEditUndoesAsOneStepAndANewEditDropsTheRedo() throws Exception {
        BaseTextField field = new BaseTextField();
        UndoRedoManager manager = field.getUndoRedoManager();
        // Inserts between beginCompound and endCompound form one step, and a single undo removes
        // both.
        manager.beginCompound();
        field.getDocument().insertString(0, "a", null);
        field.getDocument().insertString(1, "b", null);
        manager.endCompound();
        perform(field, UndoRedoManager.UNDO_KEY);
        assertEquals("", field.getText());
        field.getDocument().insertString(0, "c", null);
        // A new edit after an undo clears the redo history.
        assertFalse(field.getActionMap().get(UndoRedoManager.REDO_KEY).isEnabled());
    }
}
