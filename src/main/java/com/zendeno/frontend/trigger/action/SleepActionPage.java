/*
 * Edits the sleep time and its DurationUnit for a SleepCommand with a spinner and an enum combo
 * box. renderValue loads both from the command, and reset stores them back except when the trigger
 * being defined is an OutOfMemoryTrigger.
 */
package com.zendeno.frontend.trigger.action;

import com.ui.widgets.EnumComboBox;
import com.zendeno.frontend.trigger3.DurationUnit;
import com.zendeno.frontend.commands.SleepCommand;
import com.zendeno.frontend.trigger.impl.OutOfMemoryTrigger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * A trigger editor page that lets the user specify how long the VM should sleep.
 */
public class SleepActionPage extends TriggerEditorBase {
    private JSpinner sleepSpinner;
    private EnumComboBox<DurationUnit> unitSelector;

    public SleepActionPage(ActionsTablePage page) {
        super(page);
    }

    /**
     * The early return also skips super.reset(), so for that trigger neither the time nor the unit
     * is written and the base reset does not run.
     */
    @Override
    public void reset() {
        // nothing is stored for out of memory triggers
        if (getTriggerDefinition() instanceof OutOfMemoryTrigger) return;

        SleepCommand action = getSettings();
        // The number model is built with int bounds, so the spinner value is an Integer.
        action.setTime((Integer) sleepSpinner.getValue());
        action.setTimeUnit(unitSelector.getSelected());
        super.reset();
    }

    @Override
    protected void renderValue() {
        super.renderValue();
        SleepCommand action = getSettings();
        sleepSpinner.setValue(action.getTime());
        unitSelector.setSelected(action.getTimeUnit());
    }

    private SleepCommand getSettings() {
        return (SleepCommand) getValue();
    }

    @Override
    protected void initRenderer() {
        super.initRenderer();

        // Starts at 0 and allows any non-negative int, in steps of 1.
        sleepSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
        styleComponent(sleepSpinner);
        unitSelector = new EnumComboBox<>(DurationUnit.values());
        styleComponent(unitSelector);
    }

    @Override
    protected JComponent createContent() {
        JPanel content = new JPanel(new MigLayout("insets 0", "[][][]", "[]"));
        styleComponent(content);
        content.add(styleComponent(new JLabel("Sleep time:")));
        // The spinner is fixed at 70% of its preferred width, and the shared size group gives it
        // the same height as the unit box.
        content.add(sleepSpinner, "width pref*0.7!, sgy spinners");
        content.add(unitSelector, "sgy spinners");

        return content;
    }
}
