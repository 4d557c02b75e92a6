/*
 * Edits the JVM home cell as a text field with a trailing button that opens the directory chooser
 * of the owning JvmListPanel; a chosen path replaces the text and is committed at once.
 */
package com.zendeno.frontend.jvm;

import com.app.common.ui.editor.TextFieldEditor;
import com.app.ui.table.TreeExpandableTable;
import com.jidesoft.grid.EditorContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;

public class JvmHomeEditor extends TextFieldEditor {
    public static final EditorContext context = new EditorContext("jvmHome");

    private JvmListPanel listPanel;

    @Override
    protected void configure(JTable table) {
        super.configure(table);
        // Needs a TreeExpandableTable whose options object is the JvmListPanel; any other table
        // fails here with a ClassCastException.
        listPanel = (JvmListPanel) ((TreeExpandableTable) table).getOptions();
    }

    @Override
    protected void addLeadingComponents(List<JComponent> components) {
    }

    @Override
    protected void addTrailingComponents(List<JComponent> components) {
        components.add(createButton(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The chooser starts at the typed path; null means no directory was accepted.
                String jvmHome = listPanel.chooseJvmHome(new File(_textField.getText()));
                if (jvmHome != null) {
                    _textField.setText(jvmHome);
                    commitEdit();
                }
            }
        }, "Choose JVM Home Directory", icon));
    }
}
