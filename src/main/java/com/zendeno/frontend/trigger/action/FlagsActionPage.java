/*
 * Shows one check box per RecordingType and maps them to the enabled flags of a RecordingCommand.
 * renderValue ticks the boxes from the command and reset writes each box state back. Both a render
 * and any box click call onFlagsChanged, an empty hook that subclasses can override, as they can
 * decorateFlag to add components to a flag's row.
 */
package com.zendeno.frontend.trigger.action;

import com.zendeno.frontend.commands.RecordingCommand;
import com.zendeno.frontend.commands.RecordingType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A trigger editor with a check box for each recording flag.
 */
public class FlagsActionPage extends TriggerEditorBase implements ActionListener {
    private EnumMap<RecordingType,JCheckBox> checkBoxes;

    public FlagsActionPage(ActionsTablePage controller) {
        super(controller);
    }

    public void actionPerformed(ActionEvent ev) {
        Object source = ev.getSource();
        // Only clicks from this page's own check boxes reach the hook.
        if (checkBoxes.containsValue(source)) onFlagsChanged();
    }

    @Override
    public void reset() {
        RecordingCommand action = getSettings();
        for (Map.Entry<RecordingType, JCheckBox> entry : checkBoxes.entrySet()) {
            action.setEnabled(entry.getKey(), entry.getValue().isSelected());
        }
        super.reset();
    }

    @Override
    protected void renderValue() {
        super.renderValue();
        RecordingCommand action = getSettings();
        for (Map.Entry<RecordingType, JCheckBox> entry : checkBoxes.entrySet()) {
            entry.getValue().setSelected(action.isEnabled(entry.getKey()));
        }

        // Called after all boxes are set, so an override sees the loaded state rather than that of
        // the previous value.
        onFlagsChanged();
    }

    private RecordingCommand getSettings() {
        return (RecordingCommand) getValue();
    }

    @Override
    protected void initRenderer() {
        super.initRenderer();

        // EnumMap iterates in declaration order of RecordingType, which fixes the check box order
        // in the layout.
        checkBoxes = new EnumMap<>(RecordingType.class);
        for (RecordingType flag : RecordingType.values()) {
            JCheckBox checkBox = new JCheckBox(flag.toString());
            styleComponent(checkBox);
            checkBox.addActionListener(this);
            checkBoxes.put(flag, checkBox);
        }
    }

    @Override
    protected JComponent createContent() {
        JPanel content = new JPanel(new MigLayout("insets 0, wrap, gapy 0", "[][]", ""));
        styleComponent(content);

        for (Map.Entry<RecordingType, JCheckBox> entry : checkBoxes.entrySet()) {
            // Each flag starts a new row, and decorateFlag may add more components to that same
            // row in the second column.
            content.add(entry.getValue(), "newline");
            decorateFlag(content, entry.getKey());
        }
        return content;
    }

    protected void decorateFlag(JPanel content, RecordingType flag) {
    }

    protected void onFlagsChanged() {
    }

    protected boolean isChecked(RecordingType flag) {
        // After initRenderer the map holds every RecordingType, so get never returns null from
        // then on.
        return checkBoxes.get(flag).isSelected();
    }
}
