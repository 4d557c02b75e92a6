/*
 * Editor delegate that shows a cell value in a text field as text produced by the owning converter
 * cell editor's converter, and returns the field's raw text as the edited value.
 */
package com.welneria.obf.editor;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

class CAClosure11 extends DefaultCellEditor.EditorDelegate {
    CAClosure11(CellEditorPanel.ConverterCellEditor owner, JTextField textField) {
        owner.super();
        this.owner = owner;
        this.textField = textField;
    }

       private final JTextField  textField;
  
       private final CellEditorPanel.ConverterCellEditor owner;
  
       public void               setValue(Object value)
       {
        // The converter always gets Double as its target type, resolved once by name and cached in
        // a static field on the panel.
        String s = owner.converter.convert(value, CellEditorPanel.doubleClass != null ? CellEditorPanel.doubleClass : (CellEditorPanel.doubleClass = CellEditorPanel.resolveClass("java.lang.Double")));
  
        // A null conversion result shows as an empty field.
        textField.setText(s != null ? s : "");
       }
  
         public Object             getCellEditorValue()
         {
         return this.textField.getText();
         }
}
