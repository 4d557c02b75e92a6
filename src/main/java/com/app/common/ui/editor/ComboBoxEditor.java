package com.app.common.ui.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * A table cell editor that chooses the value from a combo box; choosing ends the edit.
 */
public class ComboBoxEditor extends AbstractCellEditor implements TableCellEditor {
    protected JComboBox _comboBox;

    public ComboBoxEditor(ComboBoxModel model) {
        _comboBox = new JComboBox(model);
        _comboBox.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
        _comboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (_comboBox.isPopupVisible()) _comboBox.setPopupVisible(false);
                if ("comboBoxChanged".equals(e.getActionCommand()) && _comboBox.isShowing()) stopCellEditing();
            }
        });
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        _comboBox.setSelectedItem(value);
        return _comboBox;
    }

    public Object getCellEditorValue() {
        return _comboBox.getSelectedItem();
    }
}
