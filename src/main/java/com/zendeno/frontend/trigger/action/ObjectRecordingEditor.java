/*
 * Edits an HPROF heap dump action through a referenced-only box, a snapshot file field and a
 * unique-number box mapped onto HprofHeapdumpCommand. When the row belongs to an
 * OutOfMemoryTrigger, the widgets are disabled and show fixed values and a placeholder file text,
 * and reset leaves the command untouched. For every other trigger, renderValue loads the command's
 * values and reset writes them back.
 */
package com.zendeno.frontend.trigger.action;

import com.jidesoft.swing.StyledLabelBuilder;
import com.zendeno.frontend.commands.HprofHeapdumpCommand;
import com.zendeno.frontend.trigger.impl.OutOfMemoryTrigger;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Child row editor for the HPROF heap dump trigger action.
 */
public class ObjectRecordingEditor extends TriggerEditorBase {
    private JCheckBox referencedOnlyBox;
    private JTextField snapshotFileField;
    private JCheckBox uniqueNumberBox;

    public ObjectRecordingEditor(ActionsTablePage controller) {
        super(controller);
    }

    @Override
    public void reset() {
        // for OutOfMemoryTrigger the settings cannot be configured
        if (getTriggerDefinition() instanceof OutOfMemoryTrigger) {
            // Returning here keeps the placeholder text in the file field from ever being saved as
            // the file name; super.reset() is skipped too.
            return;
        }

        HprofHeapdumpCommand command = getRecordingTrigger();
        // The referenced-only box maps to the fullGc flag.
        command.setFullGc(referencedOnlyBox.isSelected());
        command.setFile(snapshotFileField.getText().trim());
        command.setNumber(uniqueNumberBox.isSelected());
        super.reset();
    }

    @Override
    protected void renderValue() {
        super.renderValue();
        HprofHeapdumpCommand command = getRecordingTrigger();
        boolean enableFields = !(getTriggerDefinition() instanceof OutOfMemoryTrigger);
        referencedOnlyBox.setEnabled(enableFields);
        snapshotFileField.setEnabled(enableFields);
        uniqueNumberBox.setEnabled(enableFields);

        if (enableFields) {
            referencedOnlyBox.setSelected(command.isFullGc());
            snapshotFileField.setText(command.getFile());
            uniqueNumberBox.setSelected(command.isNumber());
        } else {
            // These are display values only; they are never written back, because reset returns
            // early for this trigger type.
            referencedOnlyBox.setSelected(false);
            snapshotFileField.setText("[automatic, cannot be configured for this trigger type]");
            uniqueNumberBox.setSelected(true);
        }
    }

    private HprofHeapdumpCommand getRecordingTrigger() {
        return (HprofHeapdumpCommand) getValue();
    }

    @Override
    protected void initRenderer() {
        super.initRenderer();
        referencedOnlyBox = new JCheckBox("Only record referenced objects");
        styleComponent(referencedOnlyBox);
        snapshotFileField = new JTextField();
        styleTextField(snapshotFileField);
        uniqueNumberBox = new JCheckBox("Add a unique number to the snapshot name");
        styleComponent(uniqueNumberBox);
    }

    @Override
    protected JComponent createContent() {
        JPanel content = new JPanel(new MigLayout(
                "insets 0", "[][fill, grow]", "[][][]unrel[]"));
        styleComponent(content);
        content.add(referencedOnlyBox, "span, wrap");
        content.add(styleComponent(new JLabel("Snapshot file:")));
        content.add(snapshotFileField, "wrap");
        // skip leaves the label column empty so the box lines up under the file field.
        content.add(uniqueNumberBox, "skip, wrap");
        // The note sits after an unrelated-gap row and uses styled-label markup to set its prefix
        // in bold.
        content.add(styleComponent(StyledLabelBuilder.createStyledLabel("{Note\\::bold} This action requires Java 6+")), "span, wrap");
        return content;
    }
}
