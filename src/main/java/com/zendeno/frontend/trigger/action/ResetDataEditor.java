/*
 * Adds a "Reset data" checkbox beside each resettable recording type in the flags page it extends.
 * initRenderer creates one box per resettable type, and decorateFlag places it in that type's
 * panel. onFlagsChanged enables a box only while its type is checked. renderValue and reset move
 * each box's state from and to the StartRecordingCommand through isTypeEnabled and setTypeEnabled.
 */
package com.zendeno.frontend.trigger.action;

import com.zendeno.frontend.commands.RecordingType;
import com.zendeno.frontend.commands.StartRecordingCommand;

import java.util.EnumMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Child row editor with a "Reset data" option for each resettable type.
 */
public class ResetDataEditor extends FlagsActionPage {
    private EnumMap<RecordingType, JCheckBox> resetBoxes;

    public ResetDataEditor(ActionsTablePage controller) {
        super(controller);
    }

    @Override
    public void reset() {
        StartRecordingCommand command = getResetTrigger();
        for (Map.Entry<RecordingType, JCheckBox> resetTypeEntry : resetBoxes.entrySet()) {
            // Only resettable types are written, since only they have boxes; non-resettable types
            // keep whatever the command held.
            command.setTypeEnabled(resetTypeEntry.getKey(), resetTypeEntry.getValue().isSelected());
        }
        super.reset();
    }

    @Override
    protected void renderValue() {
        super.renderValue();
        StartRecordingCommand command = getResetTrigger();
        for (Map.Entry<RecordingType, JCheckBox> resetTypeEntry : resetBoxes.entrySet()) {
            resetTypeEntry.getValue().setSelected(command.isTypeEnabled(resetTypeEntry.getKey()));
        }
    }

    private StartRecordingCommand getResetTrigger() {
        return (StartRecordingCommand) getValue();
    }

    @Override
    protected void initRenderer() {
        super.initRenderer();
        // A box is created only for resettable types. The map is keyed by enum, so iteration
        // follows the RecordingType declaration order.
        resetBoxes = new EnumMap<RecordingType, JCheckBox>(RecordingType.class);
        for (RecordingType resetType : RecordingType.values()) {
            if (!resetType.isResettable()) {
                continue;
            }
            JCheckBox checkBox = new JCheckBox("Reset data");
            styleComponent(checkBox);
            resetBoxes.put(resetType, checkBox);
        }
    }

    @Override
    protected void decorateFlag(JPanel resetPanel, RecordingType type) {
        // The guard matters: resetBoxes has no entry for a non-resettable type, so get would
        // return null.
        if (type.isResettable()) {
            resetPanel.add(resetBoxes.get(type));
        }
    }

    @Override
    protected void onFlagsChanged() {
        super.onFlagsChanged();
        for (Map.Entry<RecordingType, JCheckBox> resetBoxEntry : resetBoxes.entrySet()) {
            // For example, unchecking a type's flag disables its reset box but leaves the box's
            // selection as it was.
            resetBoxEntry.getValue().setEnabled(isChecked(resetBoxEntry.getKey()));
        }
    }
}
