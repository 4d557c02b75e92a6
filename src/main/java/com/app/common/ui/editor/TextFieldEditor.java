package com.app.common.ui.editor;

import com.ui.widgets.Icons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * A table cell editor made of a text field with components before and after it (buttons that fill
 * the field, labels). Enter commits the text. The editors of this library name the steps in two ways
 * (configure or initTable, leading or top components, trailing or bottom components, commitEdit or
 * commit); the first of each pair calls the second, so a subclass may override either.
 */
public abstract class TextFieldEditor extends AbstractCellEditor implements TableCellEditor {
    /** The icon of a button that chooses a directory or file. */
    protected static final Icon icon = Icons.loadIcon("open_16.png");
    /** The icon of a button that chooses from the class path. */
    protected static final Icon CLASS_PATH_ICON = Icons.loadIcon("class_path_16.png");

    protected JTextField _textField = new JTextField();
    private JPanel panel;
    private JTable table;

    public TextFieldEditor() {
        _textField.setBorder(null);
        _textField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                commitEdit();
            }
        });
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (this.table != table) configure(table);
        if (panel == null) panel = createPanel();
        _textField.setText(value == null ? "" : value.toString());
        return panel;
    }

    private JPanel createPanel() {
        JPanel result = new JPanel(new BorderLayout());
        result.add(box(true), BorderLayout.WEST);
        result.add(_textField, BorderLayout.CENTER);
        result.add(box(false), BorderLayout.EAST);
        return result;
    }

    private Box box(boolean leading) {
        List<JComponent> components = new ArrayList<JComponent>();
        if (leading) addLeadingComponents(components);
        else addTrailingComponents(components);
        Box box = new Box(BoxLayout.X_AXIS);
        for (JComponent c : components) box.add(c);
        return box;
    }

    protected JTable getTable() {
        return table;
    }

    /** Called with the table the editor first edits in. */
    protected void configure(JTable table) {
        initTable(table);
    }

    protected void initTable(JTable table) {
        this.table = table;
    }

    protected void addLeadingComponents(List<JComponent> components) {
        addTopComponents(components);
    }

    protected void addTopComponents(List<JComponent> components) {
    }

    protected void addTrailingComponents(List<JComponent> components) {
        addBottomComponents(components);
    }

    protected void addBottomComponents(List<JComponent> components) {
    }

    /** A small button for the editor's row. */
    protected JButton createButton(ActionListener listener, String toolTip, Icon buttonIcon) {
        JButton button = buttonIcon != null ? new JButton(buttonIcon) : new JButton("...");
        button.setToolTipText(toolTip);
        button.setMargin(new Insets(0, 2, 0, 2));
        button.setFocusable(false);
        button.addActionListener(listener);
        return button;
    }

    /** Ends the edit with the text as the value. */
    protected void commitEdit() {
        commit();
    }

    protected void commit() {
        stopCellEditing();
    }

    public Object getCellEditorValue() {
        return _textField.getText();
    }

    /** A mouse starts the edit with a double click. */
    public boolean isCellEditable(EventObject e) {
        return !(e instanceof MouseEvent) || ((MouseEvent) e).getClickCount() >= 2;
    }
}
