/*
 * Action listener that copies the text from the text cell editor's panel field into the editor's
 * edited text, then stops cell editing.
 */
package com.welneria.obf.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CAClosure6 implements ActionListener {
    CAClosure6(CellEditorPanel.TextCellEditor owner, CellEditorPanel outer) {
        this.owner = owner;
        this.outer = outer;
    }

       private final CellEditorPanel outer;
  
       private final CellEditorPanel.TextCellEditor owner;
  
       public void actionPerformed(ActionEvent e)
       {
        owner.editedText = owner.editorPanel.getTextField().getText();
        owner.stopCellEditing();
       }
}
