/*
 * Presents a settings dialog whose only page is a SessionPanel, laid out without tabs.
 * layoutDialog creates the SessionPanel, fills the content panel with it and also registers it as
 * the "General" page. OK tells the panel to reset its sub-panels and cancel tells it to refresh
 * them; the settings count as valid only while the panel reports the local type.
 */
package com.zendeno.frontend.session.settings;

import com.ui.widgets.ThemedDialog;
import com.zendeno.frontend.sessiondialogs.AbstractSessionDialog;
import com.zendeno.frontend.FrontendView;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class ApplicationSettingsPanel extends AbstractSessionDialog {
    private static final String APP_SETTINGS_KEY = "zendeno.sessions.application.settings";

    /**
     * Assigned only in layoutDialog, so the getter, isSettingsValid, onOk and onCancel see null
     * until layoutDialog has run.
     */
    private SessionPanel settingsPanel;

    public ApplicationSettingsPanel(ThemedDialog parent, FrontendView applicationWindow) {
        super(parent, applicationWindow);
        initDialog();
    }

    @Override
    protected void initDialog() {
        // Set before super.initDialog so it is already in effect while the dialog is built: the
        // page is shown in the content panel, not in a tab.
        setUseTabs(false);
        super.initDialog();
    }

    public SessionPanel getSettingsPanel() {
        return settingsPanel;
    }

    public boolean isSettingsValid() {
        return settingsPanel.isLocalType();
    }

    @Override
    protected String getHelpKey() {
        return APP_SETTINGS_KEY;
    }

    @Override
    protected String getDialogTitle() {
        return "Application Settings";
    }

    @Override
    protected void layoutDialog() {
        super.layoutDialog();
        JPanel panel = getContentPanel();
        panel.setLayout(new BorderLayout());
        // The panel is assigned and added to the center in one step, so it takes the whole content
        // panel; addPage then registers that same instance.
        panel.add(settingsPanel = new SessionPanel(this), BorderLayout.CENTER);
        addPage("General", settingsPanel);
    }

    @Override
    protected void onOk() {
        settingsPanel.resetPanels();
    }

    @Override
    protected void onCancel() {
        settingsPanel.refreshPanels();
    }
}
