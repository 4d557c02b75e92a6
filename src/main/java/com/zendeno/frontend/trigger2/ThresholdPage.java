/*
 * Shared form for triggers that fire when a percentage of some measure stays above a threshold.
 * Subclasses supply only the measure name used in the labels. The page reads and writes a
 * ThresholdTrigger, so the wizard's current trigger must be one. It edits a threshold, an
 * activation time, an optional separate deactivation time and an inhibition time, each time being
 * a count plus a DurationUnit. refreshState copies the trigger into the controls, applyToTrigger
 * copies them back field by field, and the deactivation controls are enabled only while their
 * checkbox is ticked.
 */
package com.zendeno.frontend.trigger2;

import com.zendeno.frontend.trigger3.DurationUnit;
import com.zendeno.frontend.trigger.impl.ThresholdTrigger;
import com.zendeno.frontend.trigger.TriggerWizard;
import com.ui.widgets.CompactTextArea;
import com.ui.widgets.EnumComboBox;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public abstract class ThresholdPage extends WizardPage {
    /**
     * Percentage of the measure, from 0 to 100 in steps of 1.
     */
    private JSpinner thresholdSpinner;
    private JSpinner activationSpinner;
    private EnumComboBox<DurationUnit> activationUnitSelector;
    /**
     * When ticked, deactivation uses its own minimum time; when clear, the explanation text says
     * the activation time applies to both.
     */
    private JCheckBox differentDeactivationCheckBox;
    private JLabel deactivationLabel;
    private JSpinner deactivationSpinner;
    private EnumComboBox<DurationUnit> deactivationUnitSelector;
    private JSpinner inhibitionSpinner;
    private EnumComboBox<DurationUnit> inhibitionUnitSelector;

    protected ThresholdPage(TriggerWizard wizard, String triggerName) {
        super(wizard, triggerName);
    }

    protected abstract String getMeasureName();

    @Override
    public void actionPerformed(ActionEvent e) {
        // The checkbox toggles the deactivation controls. Every other event goes to WizardPage,
        // which handles the finish button.
        if (e.getSource() == differentDeactivationCheckBox)
            updateEnabledState();
        else
            super.actionPerformed(e);
    }

    @Override
    protected String getHelpText() {
        return "Configure threshold";
    }

    @Override
    public String getPhaseTitle() {
        return "Threshold";
    }

    @Override
    public void refreshState() {
        super.refreshState();
        ThresholdTrigger trigger = getThresholdTrigger();
        thresholdSpinner.setValue(trigger.getThreshold());
        activationSpinner.setValue(trigger.getMinimumTime());
        activationUnitSelector.setSelected(trigger.getMinimumTimeUnit());
        differentDeactivationCheckBox.setSelected(trigger.isUseBelowTime());
        deactivationSpinner.setValue(trigger.getMinimumBelowTime());
        deactivationUnitSelector.setSelected(trigger.getMinimumBelowTimeUnit());
        inhibitionSpinner.setValue(trigger.getInhibitDuplicateTime());
        inhibitionUnitSelector.setSelected(trigger.getInhibitDuplicateTimeUnit());
        // Runs last so the enabled state matches the checkbox value just loaded.
        updateEnabledState();
    }

    @Override
    protected void applyToTrigger() {
        super.applyToTrigger();
        ThresholdTrigger trigger = getThresholdTrigger();
        // The Integer casts rely on the spinner values being Integer, which the int-based models
        // built in createComponents produce.
        trigger.setThreshold((Integer)thresholdSpinner.getValue());
        trigger.setMinimumTime((Integer)activationSpinner.getValue());
        trigger.setMinimumTimeUnit(activationUnitSelector.getSelected());
        trigger.setUseBelowTime(differentDeactivationCheckBox.isSelected());
        // The deactivation time and unit are stored even when the checkbox is off, so the values
        // survive unticking it.
        trigger.setMinimumBelowTime((Integer)deactivationSpinner.getValue());
        trigger.setMinimumBelowTimeUnit(deactivationUnitSelector.getSelected());
        trigger.setInhibitDuplicateTime((Integer)inhibitionSpinner.getValue());
        trigger.setInhibitDuplicateTimeUnit(inhibitionUnitSelector.getSelected());
    }

    private ThresholdTrigger getThresholdTrigger() {
        return (ThresholdTrigger)getWizard().getTrigger();
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        thresholdSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
        // Time counts range from 0 to Integer.MAX_VALUE in steps of 1. The unit comes from the
        // combo box placed next to each spinner.
        activationSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
        activationUnitSelector = new EnumComboBox<DurationUnit>(DurationUnit.values());
        differentDeactivationCheckBox = new JCheckBox("Use different minimum time for deactivation");
        deactivationLabel = new JLabel("Deactivation time:");
        deactivationSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
        deactivationUnitSelector = new EnumComboBox<DurationUnit>(DurationUnit.values());
        inhibitionSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
        inhibitionUnitSelector = new EnumComboBox<DurationUnit>(DurationUnit.values());
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        differentDeactivationCheckBox.addActionListener(this);
    }

    @Override
    protected JPanel createPanel() {
        // Two columns, labels and a growing field column. The row spec interleaves field rows with
        // nogrid rows for the full-width explanation texts, separated by unrelated gaps.
        JPanel panel = new JPanel(new MigLayout("fillx, insets 0", "[]rel[grow]",
                "[]unrel[nogrid]unrel[]unrel[nogrid]unrel[][]unrel[nogrid]unrel[]"));

        panel.add(new JLabel("Threshold:"));
        // sgy spinners puts every spinner and unit selector into one vertical size group, so they
        // share a height.
        panel.add(thresholdSpinner, "split 2, sgy spinners");
        panel.add(new JLabel(" % of " + getMeasureName()), "wrap");

        panel.add(new CompactTextArea(
                "The trigger will only be activated when the threshold is exceeded for " + "a minimum amount of time."),
                "growx, wrap");
        panel.add(new JLabel("Activation time:"));
        // width pref*0.7! fixes the spinner at 70% of its preferred width, and split 2 keeps it in
        // one cell with the unit selector.
        panel.add(activationSpinner, "width pref*0.7!, split 2, sgy spinners");
        panel.add(activationUnitSelector, "wrap, sgy spinners");

        panel.add(new CompactTextArea(
                "By default, the trigger will be deactivated when the " + getMeasureName() + " falls below the threshold"
                        + " for the minimum amount of time configured above."),
                "growx, wrap");
        panel.add(differentDeactivationCheckBox, "span, wrap");
        panel.add(deactivationLabel);
        panel.add(deactivationSpinner, "width pref*0.7!, split 2, sgy spinners");
        panel.add(deactivationUnitSelector, "wrap, sgy spinners");

        panel.add(new CompactTextArea("After the trigger has been deactivated, further activations of this trigger "
                + "are inhibited for a specified amount of time."), "growx, wrap");
        panel.add(new JLabel("Inhibition time:"));
        panel.add(inhibitionSpinner, "width pref*0.7!, split 2, sgy spinners");
        panel.add(inhibitionUnitSelector, "wrap, sgy spinners");

        return panel;
    }

    private void updateEnabledState() {
        boolean selected = differentDeactivationCheckBox.isSelected();
        deactivationLabel.setEnabled(selected);
        deactivationSpinner.setEnabled(selected);
        deactivationUnitSelector.setEnabled(selected);
    }
}
