/*
 * Shows a short explanation above a ConfigSyncPanel, stacked in one MigLayout column. The panel is
 * built in createButtons and added in createContent, so createButtons must have run first or a
 * null would be added. Each time the dialog is shown the panel's state is saved, and cancel
 * restores that snapshot before closing. The help key, title and base size come from the constants
 * below.
 */
package com.zendeno.frontend.session.settings;

import com.ui.widgets.ButtonDialog;
import com.ui.widgets.CompactTextArea;
import com.ui.widgets.ThemedDialog;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog for choosing what happens each time the profiling settings change. The options panel's
 * state is saved whenever the dialog is shown and restored on cancel.
 */
public class ConfigSyncDialog extends ButtonDialog {
    private static final String SETTINGS_KEY = "zendeno.sessions.configSync";
    private static final int HEIGHT = -1;
    private static final int WIDTH = 500;

    private ConfigSyncPanel syncOptions;

    public ConfigSyncDialog(ThemedDialog parent) {
        super(parent);
        initDialog();
    }

    public ConfigSyncPanel getSyncOptions() {
        return syncOptions;
    }

    @Override
    protected String getHelpKey() {
        return SETTINGS_KEY;
    }

    @Override
    protected String getDialogTitle() {
        return "Config Synchronization Options";
    }

    @Override
    protected JComponent createContent() {
        // No outer insets, one growing and filling column with a wrap after each component, and a
        // paragraph gap between the text and the options.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow, fill]", "[]para[]"));
        CompactTextArea descriptionArea = new CompactTextArea();
        descriptionArea.setText("The synchronization action configured below is performed each time the profiling settings are changed."
                + "\n\nPlease choose the desired synchronization action:");
        panel.add(descriptionArea);
        panel.add(syncOptions);
        return panel;
    }

    @Override
    protected void createButtons() {
        super.createButtons();
        // createContent adds this panel, so it must already exist by the time createContent runs.
        syncOptions = new ConfigSyncPanel();
    }

    @Override
    protected int getBaseWidth() {
        return WIDTH;
    }

    @Override
    protected int getBaseHeight() {
        return HEIGHT;
    }

    @Override
    protected void cancel() {
        // Restoring first discards every change made since the dialog was last shown.
        syncOptions.restoreState();
        super.cancel();
    }

    @Override
    public void setVisible(boolean visible) {
        // The snapshot is taken only when the dialog is shown, not when it is hidden.
        if (visible)
            syncOptions.saveState();
        super.setVisible(visible);
    }
}
