/*
 * Focus listener that passes focus on to the edit button of a button cell editor whenever its
 * component gains focus; losing focus does nothing.
 */
package com.welneria.obf.editor;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;

class CAClosure implements FocusListener {
    CAClosure(CellEditorPanel.ButtonCellEditor owner, JButton editButton) {
        this.owner = owner;
        this.editButton = editButton;
    }

       private final JButton  editButton;
  
       private final CellEditorPanel.ButtonCellEditor owner;
  
       // forwards the focus to the edit button
       public void              focusGained(FocusEvent e)
       {
        // The check skips a focus request when the button already has focus.
        if (!editButton.hasFocus()) {
          editButton.requestFocus();
        }
       }
  
         public void              focusLost(FocusEvent e)
         {
         }
}
