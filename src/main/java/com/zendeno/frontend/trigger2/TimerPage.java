/*
 * Form for a TimerTrigger: a repeat mode chosen by radio buttons, a count used in limited mode, an
 * interval and an offset, each time being a spinner plus a DurationUnit. refreshState copies the
 * wizard's current trigger into the controls and applyToTrigger writes them back, so that trigger
 * must be a TimerTrigger. The count label and spinner are enabled only while LIMITED is selected.
 */
package com.zendeno.frontend.trigger2;

import com.zendeno.frontend.trigger3.DurationUnit;
import com.zendeno.frontend.trigger.impl.RepeatMode;
import com.zendeno.frontend.trigger.impl.TimerTrigger;
import com.zendeno.frontend.trigger.TriggerWizard;
import com.ui.widgets.CompactTextArea;
import com.ui.widgets.EnumComboBox;
import com.ui.widgets.EnumRadioGroup;

import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class TimerPage extends WizardPage {
    private static final String PAGE_ID = TimerPage.class.getName();

    /**
     * One radio button per RepeatMode value. The layout places the UNLIMITED and LIMITED buttons
     * explicitly.
     */
    private EnumRadioGroup<RepeatMode> typeSelector;
    private JSpinner countSpinner;
    private JSpinner offsetSpinner;
    private EnumComboBox<DurationUnit> offsetUnitSelector;
    private JSpinner intervalSpinner;
    private EnumComboBox<DurationUnit> intervalUnitSelector;
    private JLabel countLabel;

    public TimerPage(TriggerWizard wizard) {
        super(wizard, PAGE_ID);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Any radio button of the group updates the count controls. Other sources, such as the
        // finish button, go to WizardPage.
        if (typeSelector.containsButton(source))
            updateEnabledState();
        else
            super.actionPerformed(e);
    }

    @Override
    protected String getHelpText() {
        return "Configure timer";
    }

    @Override
    public String getPhaseTitle() {
        return "Timer";
    }

    @Override
    public void refreshState() {
        super.refreshState();
        TimerTrigger trigger = getTimerTrigger();
        typeSelector.select(trigger.getType());
        countSpinner.setValue(trigger.getCount());
        offsetSpinner.setValue(trigger.getOffsetTime());
        offsetUnitSelector.setSelected(trigger.getOffsetTimeUnit());
        intervalSpinner.setValue(trigger.getIntervalTime());
        intervalUnitSelector.setSelected(trigger.getIntervalTimeUnit());
        // Runs after the mode is selected, so the count controls match the loaded mode.
        updateEnabledState();
    }

    @Override
    protected void applyToTrigger() {
        super.applyToTrigger();
        TimerTrigger trigger = getTimerTrigger();
        trigger.setType(typeSelector.getSelectedValue());
        // The count is written in both modes, so a count entered under LIMITED stays in the
        // trigger after switching to UNLIMITED.
        trigger.setCount((Integer)countSpinner.getValue());
        trigger.setOffsetTime((Integer)offsetSpinner.getValue());
        trigger.setOffsetTimeUnit(offsetUnitSelector.getSelected());
        trigger.setIntervalTime((Integer)intervalSpinner.getValue());
        trigger.setIntervalTimeUnit(intervalUnitSelector.getSelected());
    }

    private TimerTrigger getTimerTrigger() {
        return (TimerTrigger)getWizard().getTrigger();
    }

    @Override
    protected void createComponents() {
        super.createComponents();

        typeSelector = new EnumRadioGroup<RepeatMode>(RepeatMode.values());
        countLabel = new JLabel("Count:");
        // Count, offset and interval all use int bounds from 0 to Integer.MAX_VALUE with step 1.
        // Their Integer values are what applyToTrigger casts.
        countSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
        offsetSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
        offsetUnitSelector = new EnumComboBox<DurationUnit>(DurationUnit.values());

        intervalSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
        intervalUnitSelector = new EnumComboBox<DurationUnit>(DurationUnit.values());
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        typeSelector.addActionListenerToAll(this);
    }

    @Override
    protected JPanel createPanel() {
        // The first three rows have zero gaps, so the two radio buttons and the count line read as
        // one group. A double unrelated gap then separates them from the interval, and a nogrid
        // row holds the offset explanation.
        JPanel panel = new JPanel(new MigLayout("fillx, insets 0", "[]rel[grow]", "[]0[]0[]2*unrel[]unrel[nogrid]unrel[]"));

        panel.add(new JLabel("Timer type:"));
        panel.add(typeSelector.getButton(RepeatMode.UNLIMITED), "wrap");
        panel.add(typeSelector.getButton(RepeatMode.LIMITED), "skip, wrap");
        // skip leaves the label column empty. gapbefore labelGap indents the count under the
        // LIMITED button by the radio button width that WizardPage defines.
        panel.add(countLabel, "skip, split 2, gapbefore " + labelGap);
        panel.add(countSpinner, "wrap, width pref*0.5!, sgy spinners");
        panel.add(new JLabel("Interval:"));
        panel.add(intervalSpinner, "width pref*0.7!, split 2, sgy spinners");
        panel.add(intervalUnitSelector, "wrap, sgy spinners");
        panel.add(new CompactTextArea(
                "You can specify an offset between the start time of the JVM and the first time that the timer will fire."),
                "growx, wrap");
        panel.add(new JLabel("Offset:"));
        panel.add(offsetSpinner, "width pref*0.7!, split 2, sgy spinners");
        panel.add(offsetUnitSelector, "wrap, sgy spinners");

        return panel;
    }

    private void updateEnabledState() {
        boolean selectedLimited = typeSelector.isValueSelected(RepeatMode.LIMITED);
        countLabel.setEnabled(selectedLimited);
        countSpinner.setEnabled(selectedLimited);
    }
}
