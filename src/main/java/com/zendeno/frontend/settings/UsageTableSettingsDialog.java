/*
 * Settings dialog for the usage table history view that shows a single RecordingThresholdsPanel
 * without tabs. getSettings returns the session's usage table settings. Load and save are handed
 * to the panel's onCreated and isDataValid, so the panel must already exist. createButtons builds
 * it before layoutDialog adds it stretched across the full width.
 */
package com.zendeno.frontend.settings;

import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings.views.SettingsBase;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class UsageTableSettingsDialog extends SettingsView<SessionWindow>
{
    private static final String HELP_ID = "zendeno.views.monitors.usageTableHistory.settings";

    private RecordingThresholdsPanel settingsPanel;

    public UsageTableSettingsDialog(SessionWindow owner) {
        super(owner);
        setUseTabs(false);
        initDialog();
    }

    public SettingsBase getSettings() {
        return getFrontend().getSession().getUsageTableSettings();
    }

    protected void loadFromModel() {
        settingsPanel.onCreated();
    }

    protected boolean saveToModel() {
        return settingsPanel.isDataValid();
    }

    protected void createButtons() {
        super.createButtons();
        settingsPanel = new RecordingThresholdsPanel(this);
    }

    protected void layoutDialog() {
        super.layoutDialog();
        JPanel panel = getPlainPanel();
        panel.setLayout(new MigLayout("insets 0, fillx, wrap"));
        panel.add(settingsPanel, "growx");
    }

    protected String getHelpKey() {
        return HELP_ID;
    }
}
