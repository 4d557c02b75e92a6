/*
 * Edits a save-snapshot action with a file field and a unique-number checkbox. renderValue loads
 * them from the SaveSnapshotCommand, and reset writes them back before the base reset runs. The
 * message "file" moves focus to the file field.
 */
package com.zendeno.frontend.trigger.action;

import com.zendeno.frontend.commands.SaveSnapshotCommand;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Child row editor for the Save Snapshot trigger action.
 */
public class SnapshotFileEditor extends TriggerEditorBase {
    private JTextField fileField;
    private JCheckBox uniqueNumberBox;

    public SnapshotFileEditor(ActionsTablePage controller) {
        super(controller);
    }

    @Override
    public void onMessage(String message) {
        super.onMessage(message);
        if (message.equals("file")) {
            fileField.requestFocus();
        }
    }

    @Override
    public void reset() {
        SaveSnapshotCommand command = getSnapshotTrigger();
        // The file name is trimmed, so " snap.jps " is stored as "snap.jps" and an all-blank entry
        // becomes empty.
        command.setFile(fileField.getText().trim());
        command.setNumber(uniqueNumberBox.isSelected());
        super.reset();
    }

    @Override
    protected void renderValue() {
        super.renderValue();
        SaveSnapshotCommand command = getSnapshotTrigger();
        fileField.setText(command.getFile());
        uniqueNumberBox.setSelected(command.isNumber());
    }

    private SaveSnapshotCommand getSnapshotTrigger() {
        // The cast assumes the row holds a SaveSnapshotCommand; any other action type would throw
        // ClassCastException.
        return (SaveSnapshotCommand) getValue();
    }

    @Override
    protected void initRenderer() {
        super.initRenderer();
        // Components are built here, and every later method dereferences them.
        fileField = new JTextField();
        styleTextField(fileField);
        uniqueNumberBox = new JCheckBox("Add a unique number to the snapshot name");
        styleComponent(uniqueNumberBox);
    }

    @Override
    protected JComponent createContent() {
        JPanel content = new JPanel(new MigLayout(
                "insets 0, wrap", "[][fill, grow]", "[]"));
        styleComponent(content);
        content.add(styleComponent(new JLabel("Snapshot file:")));
        content.add(fileField, "wrap");
        // skip leaves the label column empty so the checkbox sits under the file field.
        content.add(uniqueNumberBox, "skip");
        return content;
    }
}
