/*
 * A page of the profiling settings dialog that edits the CPU fields of the session's
 * ProfilingConfig. These are an auto-tuning switch with two thresholds, the time measurement type,
 * and two exceptional-run settings. The constructor builds, lays out and wires the controls.
 * onCreated then copies config values into the controls. checkReady writes them back, passing each
 * new and stored pair to the inherited change hooks before overwriting. The auto-tune check box
 * drives the enabled state of the threshold sub-panel through updateEnabledState.
 */
package com.zendeno.frontend.profiling;

import com.ui.widgets.CompactTextArea;
import com.ui.widgets.EnumRadioGroup;
import com.ui.widgets.LafUtils;
import com.ui.widgets.StyledHtmlPane;
import com.zendeno.core.comm.message.ProfilingConfig;
import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.core.comm.message.TimeType;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.sessiondialogs.AbstractStartupDialog;
import com.zendeno.frontend.window.ui.threadselector.ThreadStatusComboBox;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class CpuSettingsPanel extends AbstractStartupDialog
{
    private static final String HELP_TOPIC = "zendeno.sessions.profiling.cpu";

    /** Minimum share of the entire total time, in per mille, of an overhead hot spot */
    private JSpinner          thresholdSpinner;

    /** Enables auto-tuning for instrumentation */
    private JCheckBox         autoTuneCheckBox;

    /** Maximum average time, in microseconds, of an overhead hot spot */
    private JSpinner          averageTimeSpinner;

    /**
     * Radio group over the TimeType values; only the ELAPSED and ESTIMATED_CPU buttons are placed
     * in the layout.
     */
    private EnumRadioGroup< TimeType > timeMeasureBox;

    /**
     * Holds the maximum number of separately recorded runs; it steps by 1 from a minimum of 1.
     */
    private JSpinner          exceptionalRunsSpinner;

    /**
     * The selection is stored as the numeric id of its ThreadStatus2 and restored through
     * ThreadStatus2.fromId.
     */
    private ThreadStatusComboBox exceptionalTimeTypeSelector;

    /**
     * Assigned during layout; updateEnabledState toggles each of its direct children, so layout
     * must have run before updateEnabledState is called.
     */
    private JPanel autoTuneContainer;



    public CpuSettingsPanel(ProfilingSettingsDialog owner)
    {
        super(owner);
        buildUi();
    }

    /**
     * Each control follows the same order: read the control, pass the new and stored values to the
     * matching on...Changed hook, then call the setter. After the setter the stored value equals
     * the new one and the old value is lost. Auto-tune values are saved even while their controls
     * are disabled. Each control writes the same config property that onCreated reads it from, and
     * the method always returns true.
     */
    @Override
    protected boolean checkReady()
    {
        ProfilingConfig cfg = getOwnerSessionDialog().getSession().getProfilingConfig();

        boolean onVal = autoTuneCheckBox.isSelected();
        onBooleanChanged(onVal, cfg.isAutoTuneMaxAverage());
        cfg.setAutoTuneMaxAverage(onVal);

        // The cast unboxes the spinner's Integer, which the default SpinnerNumberModel constructor
        // and the integer minimum keep as the value type.
        int timeVal = (int) thresholdSpinner.getValue();
        onIntChanged(timeVal, cfg.getExceptionalTimeType());
        cfg.setExceptionalTimeType(timeVal);

        int avgVal = (int) averageTimeSpinner.getValue();
        onIntChanged(avgVal, cfg.getAutoTuneMinPerMille());
        cfg.setAutoTuneMinPerMille(avgVal);

        TimeType ttVal = timeMeasureBox.getSelectedValue();
        onEnumChanged(ttVal, cfg.getTimeType());
        cfg.setTimeType(ttVal);

        int mrVal = (int) exceptionalRunsSpinner.getValue();
        onIntChanged(mrVal, cfg.getAnnotationDepth());
        cfg.setAnnotationDepth(mrVal);

        // The selected ThreadStatus2 is stored by its id, the same form onCreated turns back into
        // an item with fromId.
        int ttype = exceptionalTimeTypeSelector.getSelectedStatus().getId();
        onIntChanged(ttype, cfg.getExceptionalCap());
        cfg.setExceptionalCap(ttype);

        return true;
    }

    /**
     * Loads the stored config into the controls, then calls updateEnabledState explicitly because
     * setSelected on a check box fires no ActionEvent, so the listener would not run.
     */
    @Override
    protected void onCreated()
    {
        ProfilingConfig cfg = getOwnerSessionDialog().getSession().getProfilingConfig();

        autoTuneCheckBox        .setSelected(cfg.isAutoTuneMaxAverage());
        thresholdSpinner        .setValue   (cfg.getExceptionalTimeType());
        averageTimeSpinner      .setValue   (cfg.getAutoTuneMinPerMille());
        timeMeasureBox          .setSelectedValue(cfg.getTimeType());
        exceptionalRunsSpinner  .setValue   (cfg.getAnnotationDepth());
        exceptionalTimeTypeSelector.setSelectedItem(ThreadStatus2.fromId(cfg.getExceptionalCap()));

        updateEnabledState();
    }

    /**
     * The order matters: layout adds the fields created first and assigns autoTuneContainer, and
     * listeners are attached last.
     */
    private void buildUi()
    {
        createComponents();
        layoutComponents();
        addListeners();
    }

    private void createComponents()
    {
        autoTuneCheckBox        = new JCheckBox("Enable auto-tuning");
        // The threshold spinner steps by 1 and the average-time spinner by 100; all three spinners
        // have minimum 1 and no maximum.
        thresholdSpinner        = createSpinner(3, 1);
        averageTimeSpinner      = createSpinner(6, 100);
        timeMeasureBox          = new EnumRadioGroup< TimeType >(TimeType.values());
        exceptionalRunsSpinner  = createSpinner(6, 1);
        exceptionalTimeTypeSelector = new ThreadStatusComboBox();
    }

    private void addListeners()
    {
        autoTuneCheckBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event)
            {
                updateEnabledState();
            }
        });
    }

    private void updateEnabledState()
    {
        boolean enabled = autoTuneCheckBox.isSelected();

        int count = autoTuneContainer.getComponentCount();
        for (int i = 0; i < count; i++)
        {
            Component component = autoTuneContainer.getComponent(i);
            component.setEnabled(enabled);
        }
    }

    /**
     * Builds an integer spinner with minimum 1 and no maximum. numCols widens the editor's text
     * field to that many characters, for example 6 for the average time in microseconds.
     */
    private JSpinner createSpinner(int numCols, int stepSize)
    {
        SpinnerNumberModel model = new SpinnerNumberModel();
        model.setMinimum(1);
        model.setStepSize(stepSize);
        JSpinner spinner = new JSpinner(model);
        JTextField tf = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
        tf.setColumns(numCols);
        return spinner;
    }

    private void layoutComponents()
    {
        // A single growing column with wrap puts each titled section on its own full-width row.
        setLayout(new MigLayout("insets 0, wrap", "[grow]", ""));

        add(createAutoTuningPanel(), "growx");
        add(createTimeSettingsPanel(), "growx");
        add(createExceptionalRunsPanel(), "growx");

        FrontendApplication.registerHelpTopic(this, HELP_TOPIC);
    }

    private JPanel createAutoTuningPanel()
    {
        JPanel result = LafUtils.createTitledPanel("Auto-Tuning For Instrumentation");
        result.setLayout(new MigLayout("insets 0", "[grow]", "[][]"));

        result.add(autoTuneCheckBox, "wrap");
        // The CHECK_BOX_WIDTH left gap lines the threshold block up with the check box text rather
        // than the box.
        result.add(autoTuneContainer = createThresholdPanel(), "gapleft " + CHECK_BOX_WIDTH + ", growx");

        return result;
    }

    private JPanel createThresholdPanel()
    {
        // The rows are description, condition 1, condition 2 and note; para gaps set the
        // description and the note apart from the two conditions.
        JPanel result = new JPanel(new MigLayout("insets 0", "[grow]", "[]para[][]para[]"));

        StyledHtmlPane details = new StyledHtmlPane(
            "<html>A method is an <b>overhead hot spot</b> and will be suggested for inclusion " +
            "into the <b>list of ignored methods</b>, if both of the following conditions are true:");
        result.add(details, "span, wrap, growx");

        // split lets the label, spinner and unit label share one cell, and wrap ends the row after
        // the unit.
        result.add(new JLabel("1. The total time of the method is more than "), "split");
        result.add(thresholdSpinner);
        result.add(new JLabel(" per mille of the entire total time"), "wrap");

        result.add(new JLabel("2. The average time of the method is less than "), "split");
        result.add(averageTimeSpinner);
        result.add(new JLabel(" \u00B5s"), "wrap");

        result.add(new CompactTextArea(
            "Auto-tuning is only performed if the method call recording type is set to \"Dynamic " +
            "instrumentation\" on the \"Method call recording\" tab."), "growx");

        return result;
    }

    private JPanel createTimeSettingsPanel()
    {
        JPanel result = LafUtils.createTitledPanel("Time Settings");
        // Two columns, the second growing; the first row is baseline-aligned so the label lines up
        // with the first radio button, and the second row follows with no gap.
        result.setLayout(new MigLayout("insets 0", "[]unrel[grow]", "[al base]0[]"));

        result.add(new JLabel("CPU time measurement:"));
        result.add(timeMeasureBox.getButton(TimeType.ELAPSED), "wrap");
        // skip leaves the label column empty so both buttons sit in the same column.
        result.add(timeMeasureBox.getButton(TimeType.ESTIMATED_CPU), "skip, wrap");

        return result;
    }

    private JPanel createExceptionalRunsPanel()
    {
        JPanel result = LafUtils.createTitledPanel("Exceptional Method Run Recording");
        result.setLayout(new MigLayout("insets 0", "[]unrel[grow]", "[][]"));

        result.add(new JLabel("Maximum number of separately recorded method runs:"));
        result.add(exceptionalRunsSpinner, "wrap");

        result.add(new JLabel("Time type for determining exceptional method runs:"));
        result.add(exceptionalTimeTypeSelector);

        return result;
    }
}
