/*
 * Builds a single-page dialog that edits the call tracer view's config: the trace recording limit,
 * whether filtered calls are recorded, the time display mode and how method nodes are shown. The
 * widgets are created in createButtons and stacked as three titled panels in layoutDialog.
 * loadFromModel copies the config into them each time the dialog opens. saveToModel copies them
 * back without validation.
 */
package com.zendeno.frontend.settings;

import com.ui.widgets.EnumRadioGroup;
import com.ui.widgets.LafUtils;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.choices.RelativeMode;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Settings dialog for the CallTracer view.
 */
public class CallTracerSettings extends SettingsView<SessionWindow> {

    /**
     * Returned by getSettingsKey and therefore used as this dialog's help key.
     */
    private static final String SETTINGS_KEY = "zendeno.views.cpu.tracer.settings";

    //----------------------------------------------------------------------------------------------------------------------
    // components
    private MaxCallTracesPanel tracePanel;
    private EnumRadioGroup<RelativeMode> timeScaleCombo;
    private JCheckBox showSignatureBox;
    private JCheckBox showClassNamesBox;

    //----------------------------------------------------------------------------------------------------------------------
    // construction
    public CallTracerSettings(SessionWindow frontend) {
        super(frontend);
        setUseTabs(false);
        initDialog();
    }

    //----------------------------------------------------------------------------------------------------------------------
    // methods
    @Override
    public com.zendeno.frontend.settings.views.CallTracerSettings getSettings() {
        // The return type is written with its fully qualified name because its simple name clashes
        // with this dialog class.
        return getFrontend().getConfigs().getCallTracerSettings();
    }

    @Override
    protected String getSettingsKey() {
        return SETTINGS_KEY;
    }

    @Override
    protected void loadFromModel() {
        com.zendeno.frontend.settings.views.CallTracerSettings s = getSettings();
        // The value returned by getPercentageThreshold is loaded into the panel as its maximum
        // trace count, and saveToModel writes getMaxTraces back through setPercentageThreshold.
        tracePanel.setMaxTraces(s.getPercentageThreshold());
        tracePanel.setRecordFiltered(s.isRecordFiltered());
        timeScaleCombo.select(s.getTimeDisplay());
        showSignatureBox.setSelected(s.isShowSignature());
        showClassNamesBox.setSelected(s.isShowClassNamesForMethods());
    }

    @Override
    protected boolean saveToModel() {
        com.zendeno.frontend.settings.views.CallTracerSettings s = getSettings();
        s.setPercentageThreshold(tracePanel.getMaxTraces());
        s.setRecordFiltered(tracePanel.isRecordFiltered());
        s.setTimeDisplay(timeScaleCombo.getSelected());
        s.setShowSignature(showSignatureBox.isSelected());
        s.setShowClassNamesForMethods(showClassNamesBox.isSelected());
        // No field is checked here, so confirming always proceeds.
        return true;
    }

    @Override
    protected void createButtons() {
        super.createButtons();
        timeScaleCombo = new EnumRadioGroup<RelativeMode>(RelativeMode.values());
        showSignatureBox = new JCheckBox("Show signature");
        showClassNamesBox = new JCheckBox("Show class names in method nodes");
        // All four widgets are created here, after the superclass's buttons, because the panel
        // builders called from layoutDialog use these fields.
        tracePanel = new MaxCallTracesPanel(null, false);
    }

    @Override
    protected void layoutDialog() {
        super.layoutDialog();
        setTitle("Call Tracer View Settings");

        JPanel panel = getPlainPanel();
        // Zero insets and fillx, combined with "growx, wrap" on each add, stack the three panels
        // one per row at full width.
        panel.setLayout(new MigLayout("insets 0, fillx"));
        panel.add(createTracePanel(), "growx, wrap");
        panel.add(createTimePanel(), "growx, wrap");
        panel.add(createMethodPanel(), "growx, wrap");
    }

    private JPanel createTracePanel() {
        JPanel panel = LafUtils.createTitledPanel("Trace Recording");
        panel.setLayout(new BorderLayout());
        panel.add(tracePanel, BorderLayout.CENTER);
        return panel;
    }

    private JPanel createTimePanel() {
        JPanel panel = LafUtils.createTitledPanel("Time Display");
        // A single "[]" column with wrap puts each radio button on its own row, and gapy 0 removes
        // the vertical gap between them.
        panel.setLayout(new MigLayout("insets 0, gapy 0, wrap", "[]", "[]"));
        timeScaleCombo.addTo(panel);
        return panel;
    }

    private JPanel createMethodPanel() {
        JPanel panel = LafUtils.createTitledPanel("Method Display");
        panel.setLayout(new MigLayout("insets 0, gapy 0, wrap", "[]", ""));
        panel.add(showSignatureBox);
        panel.add(showClassNamesBox);
        return panel;
    }
}
