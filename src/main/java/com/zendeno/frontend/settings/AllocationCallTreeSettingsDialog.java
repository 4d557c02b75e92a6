/*
 * Settings dialog for the allocation call tree view that hosts a single CallTreeSettingsPanel
 * without tabs. getSettings returns the session's allocation call tree settings. Loading and
 * saving are delegated to the panel, which is created with allocationMode false. Its onCreated and
 * isDataValid copy values between its controls and the session settings it selects. The panel is
 * built in createButtons, so it exists before layoutDialog places it in the plain panel.
 */
package com.zendeno.frontend.settings;

import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings.views.SettingsBase;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class AllocationCallTreeSettingsDialog extends SettingsView<SessionWindow>
{
    private CallTreeSettingsPanel settingsPanel;

    private static final String HELP_ID = "zendeno.views.memory.allocationsMonitor.settings";

    public AllocationCallTreeSettingsDialog(SessionWindow owner) {
        super(owner);
        setUseTabs(false);
        initDialog();
    }

    protected String getHelpKey() {
        return HELP_ID;
    }

    public SettingsBase getSettings() {
        return getFrontend().getSession().getAllocationCallTreeSettings();
    }

    protected void loadFromModel() {
        settingsPanel.onCreated();
    }

    protected boolean saveToModel() {
        return settingsPanel.isDataValid();
    }

    protected void createButtons() {
        super.createButtons();
        settingsPanel = new CallTreeSettingsPanel(this, false);
    }

    protected void layoutDialog() {
        super.layoutDialog();
        setTitle("Allocation Call Tree Settings");
        JPanel plainPanel = getPlainPanel();
        plainPanel.setLayout(new BorderLayout());
        plainPanel.add(settingsPanel, BorderLayout.CENTER);
    }
}
