package com.zendeno.frontend.jvm;

import com.app.common.ui.editor.ComboBoxEditor;
import com.jidesoft.grid.TreeTableModel;
import com.zendeno.frontend.settings2.jvm.JvmMode;

import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JTable;

/**
 * Cell editor for JVM modes. Filters only the modes that are supported
 * by the JVM.
 */
public class JvmModeEditor extends ComboBoxEditor {

    public JvmModeEditor() {
        super(new DefaultComboBoxModel<JvmMode>());
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The model is shared across edits, so it is emptied before the modes of the edited row
        // are added.
        DefaultComboBoxModel<JvmMode> model = (DefaultComboBoxModel<JvmMode>) _comboBox.getModel();
        model.removeAllElements();
        // A model row index is taken from the view row, so the two must match; no sorting or
        // filtering may sit between them.
        JvmTableRow tableRow = (JvmTableRow) ((TreeTableModel) table.getModel()).getRowAt(row);
        for (JvmMode mode : tableRow.getJvm().getAvailableModes()) {
            model.addElement(mode);
        }
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

}
