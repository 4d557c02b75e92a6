package com.A.A.B.undo;

import javax.swing.JTextField;

/**
 * A text field whose edits can be undone and redone with the usual keys.
 */
public class BaseTextField extends JTextField {
    private final UndoRedoManager undoRedoManager;

    public BaseTextField() {
        undoRedoManager = new UndoRedoManager(this);
    }

    public UndoRedoManager getUndoRedoManager() {
        return undoRedoManager;
    }
}
