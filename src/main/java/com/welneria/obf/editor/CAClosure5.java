/*
 * Action listener that commits the current edit of its text cell editor each time an action event
 * fires.
 */
package com.welneria.obf.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CAClosure5 implements ActionListener {
    CAClosure5(CellEditorPanel.TextCellEditor owner) {
        this.owner = owner;
    }

       private final CellEditorPanel.TextCellEditor owner;
  
       public void       actionPerformed(ActionEvent e)
       {
        owner.commitEdit();
       }
}
