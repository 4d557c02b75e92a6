package com.welneria.obf.editor;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;

/**
 * Cell editor that edits a value with a check box.
 */
class CheckBoxCellEditor extends DefaultCellEditor {

    public CheckBoxCellEditor() {
        super(new JCheckBox());
    }
    
   /**
    * Only the check box state is set from value; table, selection and position are ignored.
    */
   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,int row, int column) {
		delegate.setValue(value);
		return editorComponent;
	}
}
