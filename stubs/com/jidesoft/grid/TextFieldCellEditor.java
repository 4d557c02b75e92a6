/* Stands in for JIDE Grids' TextFieldCellEditor (commercial, served by no registry): a text field editor for one value type. */
package com.jidesoft.grid;

import java.lang.reflect.Constructor;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

public class TextFieldCellEditor extends DefaultCellEditor {
    private final Class<?> type;

    public TextFieldCellEditor(Class<?> type) {
        super(new JTextField());
        this.type = type;
    }

    public JTextField getTextField() {
        return (JTextField) getComponent();
    }

    /** The text turned into the editor's type through its String constructor; null when it can't be. */
    public Object getCellEditorValue() {
        String text = getTextField().getText();
        if (type == null || type == String.class || type == Object.class) return text;
        try {
            Constructor<?> constructor = type.getConstructor(String.class);
            return constructor.newInstance(text);
        } catch (Exception e) {
            return null;
        }
    }
}
