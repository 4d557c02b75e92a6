/*
 * A page of the profiling settings dialog that edits options kept on the ProfilingSession rather
 * than its ProfilingConfig. These cover keeping the VM alive, starting with frozen views, two
 * update intervals, agent debug parameters, and the console type with its buffer and window size.
 * The constructor builds and lays out the controls and registers the panel itself as listener on
 * both console radio buttons. onCreated loads the session into the controls and hides the debug
 * section for remote sessions. checkReady writes values back after reporting each new and stored
 * pair to the inherited hooks.
 */
package com.zendeno.frontend.profiling;

import com.ui.platform.Platform;
import com.ui.widgets.LafUtils;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.sessiondialogs.AbstractStartupDialog;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings2.types.SessionType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class MiscSettingsPanel extends AbstractStartupDialog implements ActionListener
{
    private static final String HELP_TOPIC = "zendeno.sessions.profiling.misc";

    private JCheckBox          keepVmAliveCheckBox;

    private JCheckBox          frozenViewsCheckBox;

    private JSpinner           cpuIntervalSpinner;

    private JSpinner           tableIntervalSpinner;

    private JTextField         debugParamsField;

    /**
     * Kept so onCreated can hide the whole debug section for remote sessions.
     */
    private JPanel             debugPanel;

    private JRadioButton       javaConsoleButton;

    private JRadioButton       nativeConsoleButton;

    /**
     * Makes the two console buttons mutually exclusive; onCreated always selects one of them.
     */
    private ButtonGroup        consoleButtonGroup;

    private JSpinner           bufferSizeSpinner;

    private JSpinner           windowWidthSpinner;

    private JSpinner           windowHeightSpinner;


    public MiscSettingsPanel(ProfilingSettingsDialog owner)
    {
        super(owner);

        createComponents();
        layoutComponents();
        addListeners();
    }

    /**
     * Runs when either console radio button is clicked, so the size spinners follow the selection.
     */
    public void actionPerformed(ActionEvent event)
    {
        updateEnabledState();
    }

    /**
     * Each value is read, compared with the stored one through the matching hook, then stored;
     * this order keeps the previous value available for the comparison. Always returns true.
     */
    @Override
    protected boolean checkReady()
    {
        ProfilingSession sess = getOwnerSessionDialog().getSession();

        boolean onVal = frozenViewsCheckBox.isSelected();
        onBooleanChanged(onVal, sess.isStartFrozen());
        sess.setStartFrozen(onVal);

        onVal = keepVmAliveCheckBox.isSelected();
        onBooleanChanged(onVal, sess.isKeepVmAlive());
        sess.setKeepVmAlive(onVal);

        int rateVal = (Integer) cpuIntervalSpinner.getValue();
        onIntChanged(rateVal, sess.getCpuUpdateInterval());
        sess.setCpuUpdateInterval(rateVal);

        int tTableVal = (Integer) tableIntervalSpinner.getValue();
        onIntChanged(tTableVal, sess.getTableUpdateInterval());
        sess.setTableUpdateInterval(tTableVal);

        // Surrounding whitespace is removed before comparing and storing, so "  -x " is stored as
        // "-x".
        String debParamsVal = debugParamsField.getText().trim();
        onObjectChanged(debParamsVal, sess.getDebugParameters());
        sess.setDebugParameters(debParamsVal);

        onVal = nativeConsoleButton.isSelected();
        onBooleanChanged(onVal, sess.isNativeConsole());
        sess.setNativeConsole(onVal);

        // The change check sees the raw spinner value, while the stored buffer size is raised to
        // at least 200 lines; a spinner value of 50 is stored as 200.
        int bsVal = (Integer) bufferSizeSpinner.getValue();
        onIntChanged(bsVal, sess.getConsoleBufferSize());
        sess.setConsoleBufferSize(Math.max(bsVal, 200));

        // Likewise the width is stored as at least 20 and the height below as at least 10
        // characters; for example 5 x 3 is stored as 20 x 10.
        int wwVal = (Integer) windowWidthSpinner.getValue();
        onIntChanged(wwVal, sess.getConsoleWidth());
        sess.setConsoleWidth(Math.max(wwVal, 20));

        int whVal = (Integer) windowHeightSpinner.getValue();
        onIntChanged(whVal, sess.getConsoleHeight());
        sess.setConsoleHeight(Math.max(whVal, 10));

        return true;
    }

    /**
     * Loads the session into the controls. updateEnabledState is called at the end because
     * setSelected on a radio button fires no ActionEvent, so the listener would not run.
     */
    @Override
    protected void onCreated()
    {
        ProfilingSession sess = getOwnerSessionDialog().getSession();

        frozenViewsCheckBox  .setSelected(sess.isStartFrozen());
        keepVmAliveCheckBox  .setSelected(sess.isKeepVmAlive());
        cpuIntervalSpinner   .setValue   (sess.getCpuUpdateInterval());
        tableIntervalSpinner .setValue   (sess.getTableUpdateInterval());
        // Hidden only for sessions of type REMOTE; the field is still filled here and saved in
        // checkReady.
        debugPanel           .setVisible (sess.getSessionType() != SessionType.REMOTE);
        debugParamsField     .setText    (sess.getDebugParameters());
        // Exactly one console button ends up selected, the native one only when the session says
        // so.
        if (sess.isNativeConsole())
            nativeConsoleButton.setSelected(true);
        else
            javaConsoleButton.setSelected(true);

        // After loading the buffer size its step becomes 1000 lines; the other spinners keep the
        // model's default step of 1.
        bufferSizeSpinner    .setValue   (sess.getConsoleBufferSize());
        ((SpinnerNumberModel) bufferSizeSpinner.getModel()).setStepSize(1000);

        windowWidthSpinner   .setValue   (sess.getConsoleWidth());
        windowHeightSpinner  .setValue   (sess.getConsoleHeight());
        updateEnabledState();
    }

    private void createComponents()
    {
        keepVmAliveCheckBox  = new JCheckBox("Keep VM alive");

        frozenViewsCheckBox  = new JCheckBox("Start with all dynamic views frozen");

        cpuIntervalSpinner   = createSpinner(4);
        tableIntervalSpinner = createSpinner(4);
        debugParamsField     = new JTextField();

        javaConsoleButton    = new JRadioButton("Java console");
        nativeConsoleButton  = new JRadioButton("Native console (Windows only)");
        // The native console button is enabled only on Windows.
        nativeConsoleButton.setEnabled(Platform.isWindows());

        consoleButtonGroup   = new ButtonGroup();
        consoleButtonGroup   .add(javaConsoleButton);
        consoleButtonGroup   .add(nativeConsoleButton);

        bufferSizeSpinner    = createSpinner(6);
        windowWidthSpinner   = createSpinner(3);
        windowHeightSpinner  = createSpinner(3);
    }

    /**
     * Integer spinner with minimum 1 and no maximum; numCols sets the text field width in
     * characters.
     */
    private JSpinner createSpinner(int numCols)
    {
        SpinnerNumberModel model = new SpinnerNumberModel();
        model.setMinimum(1);
        JSpinner spinner = new JSpinner(model);
        JTextField tf = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
        tf.setColumns(numCols);
        return spinner;
    }

    private void layoutComponents()
    {
        // One filling, growing column, so each titled section takes a full-width row; the debug
        // panel is kept for onCreated.
        setLayout(new MigLayout("insets 0, wrap", "[fill, grow]", ""));

        add(createVmLifeCyclePanel());
        add(createDynamicViewsPanel());
        add(createConsolePanel());
        add(debugPanel = createDebugPanel());

        FrontendApplication.registerHelpTopic(this, HELP_TOPIC);
    }

    private void addListeners()
    {
        javaConsoleButton.addActionListener(this);
        nativeConsoleButton.addActionListener(this);
    }

    private JPanel createDebugPanel()
    {
        JPanel result = LafUtils.createTitledPanel("Profiling Agent Debug Parameters");
        // A label column and a filling field column; skip places the hint under the field.
        result.setLayout(new MigLayout("insets 0", "[][fill, grow]", "[al base]0[]"));

        result.add(new JLabel("Debug parameters: "));
        result.add(debugParamsField, "wrap");
        result.add(new JLabel("Only for debugging purposes, see help for more information."), "skip");

        return result;
    }

    private JPanel createVmLifeCyclePanel()
    {
        JPanel result = LafUtils.createTitledPanel("VM Life Cycle Control");
        result.setLayout(new MigLayout("insets 0, wrap"));

        result.add(keepVmAliveCheckBox);

        return result;
    }

    private JPanel createDynamicViewsPanel()
    {
        JPanel result = LafUtils.createTitledPanel("Dynamic Views");
        // Three columns for label, spinner and unit; the check box spans all of them.
        result.setLayout(new MigLayout("insets 0", "[][][]", "[][al base][al base]"));

        result.add(frozenViewsCheckBox, "spanx, wrap");

        addIntervalRow("Update interval for CPU views:", cpuIntervalSpinner, result);
        addIntervalRow("Update interval for tables and graphs:", tableIntervalSpinner, result);

        return result;
    }

    /**
     * Appends one label, spinner and "seconds" row to the given panel, ending it with wrap.
     */
    private void addIntervalRow(String label, JSpinner spinner, JPanel panel)
    {
        panel.add(new JLabel(label));
        panel.add(spinner);
        panel.add(new JLabel("seconds"), "wrap");
    }

    private JPanel createConsolePanel()
    {
        JPanel result = LafUtils.createTitledPanel("Console Settings");
        // The rows are Java console button, buffer size, window size and native console button, so
        // the size settings sit between the two choices, under the Java one.
        result.setLayout(new MigLayout("insets 0", "[][grow]", "[al base][al base][al base][]"));

        result.add(new JLabel("Console type:"));
        result.add(javaConsoleButton, "wrap");

        // skip leaves the "Console type:" column empty, and the sgx size group gives both row
        // labels one width so the spinners align. split keeps the row in one cell, and gapleft
        // indents it under the radio button text.
        result.add(LafUtils.bindEnabled(
            new JLabel("Buffer size:"), bufferSizeSpinner),
            "skip, sgx size, split, gapleft " + RADIO_BUTTON_WIDTH);
        result.add(bufferSizeSpinner);
        result.add(LafUtils.bindEnabled(new JLabel("lines"), bufferSizeSpinner), "wrap");

        result.add(LafUtils.bindEnabled(new JLabel("Window size:"), windowWidthSpinner),
                   "skip, sgx size, split, gapleft " + RADIO_BUTTON_WIDTH);
        result.add(windowWidthSpinner);
        result.add(LafUtils.bindEnabled(new JLabel("x"), windowWidthSpinner));
        result.add(windowHeightSpinner);
        result.add(LafUtils.bindEnabled(new JLabel("characters"), windowWidthSpinner),
                   "wrap");

        result.add(nativeConsoleButton, "skip, wrap");

        return result;
    }

    /**
     * Enables the buffer and window size spinners only while the Java console button is selected.
     */
    private void updateEnabledState()
    {
        boolean enabled = javaConsoleButton.isSelected();
        bufferSizeSpinner.setEnabled(enabled);
        windowHeightSpinner.setEnabled(enabled);
        windowWidthSpinner.setEnabled(enabled);
    }
}
