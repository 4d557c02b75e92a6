package com.A.A.B.undo;

/**
 * What the undo and redo actions call.
 */
public interface UndoController {
    void undo();

    void redo();
}
