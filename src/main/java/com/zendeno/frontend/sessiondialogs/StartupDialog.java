/*
 * Lets the user review a session's startup options: summaries of the profiling, filter and trigger
 * settings with edit buttons, three startup checkboxes and a live overhead estimate. Each time the
 * dialog is shown, loadSettingsFromSession copies the session's config flags into the checkboxes
 * and refreshes the summaries and the estimate. Edit buttons open the session settings dialog on a
 * given tab. Checkbox clicks recompute the estimate with the unsaved checkbox states as overrides.
 * On confirm the checkbox states are written back into the config and the session is saved.
 */
package com.zendeno.frontend.sessiondialogs;

import com.zendeno.core.comm.message.ProfilingConfig;
import com.zendeno.core.comm.message.RecordingType;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings2.ProfilingTemplate;
import com.zendeno.frontend.trigger3.Trigger;
import com.ui.widgets.ButtonDialog;
import com.ui.widgets.StyledLabelPanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog for adjusting session startup settings.
 */
public class StartupDialog extends ButtonDialog {
    private static final String dialogKey = "zendeno.sessions.startupDialog";
    private static final int DIALOG_WIDTH = 500;

    private SessionWindow application;

    private StyledLabelPanel profilingSettingsField;
    private JButton profilingEditButton;
    private StyledLabelPanel filterSettingsField;
    private JButton filterEditButton;
    private StyledLabelPanel triggerSettingsField;
    private JButton triggerEditButton;
    private PerformancePanel performancePanel;
    private JCheckBox recordCpuCheckBox;
    private JCheckBox recordAllocCheckBox;
    private JCheckBox enableTriggersCheckBox;

    public StartupDialog(SessionWindow application) {
        super(application.getOwner());
        this.application = application;
        // createButtons builds the fields and checkboxes that createContent and addListeners use,
        // so it runs first, and addListeners runs after they exist.
        createButtons();
        installEscapeKeyBinding();
        layoutDialog();
        addListeners();
    }

    @Override
    protected String getHelpKey() {
        return dialogKey;
    }

    @Override
    protected String getDialogTitle() {
        return "Session Startup";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == profilingEditButton) {
            openSettingsEditor("profiling");
        } else if (source == filterEditButton) {
            openSettingsEditor("filters");
        } else if (source == triggerEditButton) {
            openSettingsEditor("triggers");
        } else if (source == recordAllocCheckBox || source == recordCpuCheckBox) {
            updatePerformanceEstimate();
        } else {
            super.actionPerformed(e);
        }
    }

    @Override
    public void setVisible(boolean b) {
        // The controls are reloaded from the session before every showing, so unconfirmed checkbox
        // changes from an earlier showing are dropped.
        if (b) {
            loadSettingsFromSession();
        }
        super.setVisible(b);
    }

    @Override
    protected int getBaseWidth() {
        return DIALOG_WIDTH;
    }

    @Override
    protected int getBaseHeight() {
        return -1;
    }

    @Override
    protected void createButtons() {
        super.createButtons();
        profilingSettingsField = new StyledLabelPanel();
        profilingEditButton = new JButton("Edit");
        filterSettingsField = new StyledLabelPanel();
        filterEditButton = new JButton("Edit");
        triggerSettingsField = new StyledLabelPanel();
        triggerEditButton = new JButton("Edit");
        performancePanel = new PerformancePanel();
        recordCpuCheckBox = new JCheckBox("Record CPU data on startup");
        recordAllocCheckBox = new JCheckBox("Record allocations on startup");
        enableTriggersCheckBox = new JCheckBox("Enable triggers on startup");
    }

    @Override
    protected JComponent createContent() {
        // A single column with wrap stacks the settings panel, the startup panel and the
        // performance panel vertically, each filling the width.
        JPanel panel = new JPanel(new MigLayout("insets 5, fillx, wrap", "[fill, grow]", "[][][]"));
        panel.add(createSettingsPanel());
        panel.add(createStartupPanel());
        panel.add(performancePanel);
        return panel;
    }

    private Component createSettingsPanel() {
        JPanel panel = new JPanel(new MigLayout("", "[][fill, grow][]"));
        panel.setBorder(BorderFactory.createTitledBorder("Settings"));

        addSettingRow("Profiling settings:", profilingSettingsField, profilingEditButton, panel);
        addSettingRow("Filter settings:", filterSettingsField, filterEditButton, panel);
        addSettingRow("Trigger settings:", triggerSettingsField, triggerEditButton, panel);

        return panel;
    }

    private void addSettingRow(String title, StyledLabelPanel summaryField, JButton editButton, JPanel panel) {
        panel.add(new JLabel(title));
        panel.add(summaryField);
        // The edit button carries the wrap constraint, which ends each three-column row.
        panel.add(editButton, "wrap");
    }

    private JPanel createStartupPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Startup"));

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.anchor = GridBagConstraints.WEST;
        panel.add(recordCpuCheckBox, c);
        c.gridy++;
        panel.add(recordAllocCheckBox, c);
        c.gridy++;
        panel.add(enableTriggersCheckBox, c);

        return panel;
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        profilingEditButton.addActionListener(this);
        filterEditButton.addActionListener(this);
        triggerEditButton.addActionListener(this);
        recordAllocCheckBox.addActionListener(this);
        recordCpuCheckBox.addActionListener(this);
    }

    @Override
    protected void onFirstActivate() {
        super.onFirstActivate();
        // Focus goes to the OK button the first time the dialog activates.
        getOkButton().requestFocus();
    }

    @Override
    protected void confirm() {
        // hasChanges must be read before the setters below, because they make the config match the
        // checkboxes and would turn the result false.
        boolean saveSettings = hasChanges();

        ProfilingSession session = application.getSession();
        ProfilingConfig config = session.getProfilingConfig();
        // The checkboxes are stored in these config flags: CPU in recordCpuOnStartup, allocations
        // in recordAllocOnStartup, triggers in enableTriggersOnStartup. hasChanges,
        // loadSettingsFromSession and OverheadEstimator use the same pairing.
        config.setRecordCpuOnStartup(recordCpuCheckBox.isSelected());
        config.setRecordAllocOnStartup(recordAllocCheckBox.isSelected());
        config.setEnableTriggersOnStartup(enableTriggersCheckBox.isSelected());
        // The session is saved on every confirm, but the application-wide settings only when a
        // startup flag changed.
        session.save();
        if (saveSettings) {
            ApplicationContext.getContext().saveSettings();
        }

        super.confirm();
    }

    private void openSettingsEditor(String tabKey) {
        // The editor gets the current session and one of the tab keys from actionPerformed:
        // profiling, filters or triggers.
        SessionSettingsDialog sessionSettingsDialog = SessionSettingsDialog.getInstance(this, application);
        sessionSettingsDialog.setSession(application.getSession());
        sessionSettingsDialog.setInitialTab(tabKey);
        sessionSettingsDialog.setVisible(true);
        // The changes are applied and the summaries and estimate refreshed only when the editor was
        // confirmed with modifications pending.
        if (sessionSettingsDialog.isConfirmed() && sessionSettingsDialog.hasModifications()) {
            sessionSettingsDialog.applyChanges();
            updatePerformanceEstimate();
            refreshSummaries();
        }
    }

    private boolean hasChanges() {
        ProfilingConfig config = application.getSession().getProfilingConfig();
        return config.isRecordCpuOnStartup() != recordCpuCheckBox.isSelected()
                || config.isRecordAllocOnStartup() != recordAllocCheckBox.isSelected()
                || config.isEnableTriggersOnStartup() != enableTriggersCheckBox.isSelected();
    }

    private void updatePerformanceEstimate() {
        // A fresh override map carries the two checkbox states, so the estimate shows unsaved
        // choices while all other weights come from the saved session.
        Map<String, Object> overridesMap = new HashMap<String, Object>();
        overridesMap.put(OverheadEstimator.RECORD_CPU_KEY, recordCpuCheckBox.isSelected());
        overridesMap.put(OverheadEstimator.RECORD_ALLOC_KEY, recordAllocCheckBox.isSelected());
        performancePanel.updateBars(application.getSession(), overridesMap);
    }

    private void refreshSummaries() {
        ProfilingSession session = application.getSession();
        updateTemplateLabel(session);
        updateFilterSummary(session);
        updateTriggerSummary(session);
    }

    private void updateTemplateLabel(ProfilingSession session) {
        String templateName = session.getTemplateName();
        ProfilingTemplate profilingTemplate = null;
        // An empty template name skips the lookup, and an unknown name also yields null; either
        // way the label reads as customized settings.
        if (templateName.length() > 0) {
            profilingTemplate = ApplicationContext.getContext().findTemplate(templateName);
        }
        if (profilingTemplate != null) {
            // The {text:style} form is the styled-text notation passed to setStyledText, used here
            // and in the other summaries.
            profilingSettingsField.setStyledText("Template: {" + profilingTemplate.getName() + ":italic}");
        } else {
            profilingSettingsField.setStyledText("[Customized profiling settings]");
        }
    }

    private void updateFilterSummary(ProfilingSession session) {
        StringBuilder builder = new StringBuilder();
        ProfilingConfig config = session.getProfilingConfig();
        // When sampling runs with filters disabled, only that notice is shown and both the filter
        // and exceptional-method counts are skipped.
        if (config.getInstrumentationType() == RecordingType.SAMPLING && config.isSamplingNoFilters()) {
            builder.append("Filters have been disabled for sampling");
        } else {
            int numMethodCallFilters = session.getFilters().getFilters().size();
            if (numMethodCallFilters == 0) {
                builder.append("No filter rules for method call recording defined");
            } else {
                // Example: three rules give {3:bold} filter rules for method call recording; a
                // single rule drops the s.
                builder.append("{").append(numMethodCallFilters).append(":bold} filter rule");
                builder.append(numMethodCallFilters == 1 ? "" : "s");
                builder.append(" for method call recording");
            }

            int numExceptional = session.getExceptionalMethods().getMethods().size();
            // Exceptional methods are appended only under dynamic instrumentation and only when
            // there is at least one.
            if (config.getInstrumentationType() == RecordingType.DYNAMIC_INSTRUMENTATION && numExceptional > 0) {
                builder.append(", {").append(numExceptional).append(":bold} exceptional method");
                builder.append(numExceptional == 1 ? "" : "s");
            }
        }
        filterSettingsField.setStyledText(builder.toString());
    }

    private void updateTriggerSummary(ProfilingSession session) {
        List<Trigger> triggers = session.getTriggers().getTriggers();
        int activeCount = 0;
        // Only enabled triggers are counted; with none, the summary reads No active triggers.
        for (Trigger trigger : triggers) {
            if (trigger.isEnabled()) {
                ++activeCount;
            }
        }
        if (activeCount > 0) {
            triggerSettingsField.setStyledText("{" + activeCount + ":bold} active triggers");
        } else {
            triggerSettingsField.setStyledText("No active triggers");
        }
    }

    private void loadSettingsFromSession() {
        ProfilingConfig config = application.getSession().getProfilingConfig();
        // The checkboxes are set before updatePerformanceEstimate, which reads them as overrides.
        recordCpuCheckBox.setSelected(config.isRecordCpuOnStartup());
        recordAllocCheckBox.setSelected(config.isRecordAllocOnStartup());
        enableTriggersCheckBox.setSelected(config.isEnableTriggersOnStartup());
        updatePerformanceEstimate();
        refreshSummaries();
    }

}
