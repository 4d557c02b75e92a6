/*
 * Asks where the config file will live on the remote computer and how it is kept in sync, with the
 * sync choices held by a ConfigSyncPanel. The getters read straight from the directory field and
 * the panel. setSession has the panel write its settings into a ProfilingSession. Next is blocked
 * until the directory is non-blank and the panel validates. The console path accepts the step
 * without asking anything.
 */
package com.zendeno.frontend.I.A.remote;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.session.settings.ConfigSyncPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ScriptSettings extends WizardScreen {
    public static final String CLASS_NAME = ScriptSettings.class.getName();

    private JTextField directoryField;
    private ConfigSyncPanel syncPanel;

    public ScriptSettings(Wizard wizard) {
        super(wizard, CLASS_NAME);

        initialize();
    }

    @Override
    public String getTitle() {
        return "Config synchronization";
    }

    @Override
    protected String getSubtitle() {
        return "Choose how to synchronize your config file";
    }

    public String getRemoteDirectory() {
        // Trimmed, so a value made only of spaces counts as empty, matching the check on Next.
        return directoryField.getText().trim();
    }

    public boolean isAutoSync() {
        return syncPanel.isCopyMode();
    }

    public File getConfigFile() {
        // Returns whatever the sync panel reports as its target directory.
        return syncPanel.getTargetDir();
    }

    public boolean isSyncEnabled() {
        return syncPanel.isCommandMode();
    }

    public String getSyncCommand() {
        return syncPanel.getCommand();
    }

    public void setSession(ProfilingSession session) {
        // Writes the panel's current choices into the given session rather than reading from it.
        syncPanel.saveSettings(session);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Checks run only for Next, in this order: a blank directory shows an error and focuses
        // the field, then the panel runs its own validation. Either failure returns without
        // calling the inherited handler, so the wizard does not advance.
        if (e.getSource() == nextButton) {
            if (directoryField.getText().trim().length() == 0) {
                FrontendApplication.showMessage(getWizard(), "Please enter a remote config file location.", JOptionPane.ERROR_MESSAGE);
                directoryField.requestFocus();
                return;
            }

            if (!syncPanel.validateInput())
                return;
        }
        super.actionPerformed(e);
    }

    @Override
    protected void createComponents() {
        super.createComponents();

        directoryField = new JTextField();
        syncPanel = new ConfigSyncPanel();
    }

    private static final String SCRIPT_HELP_TEXT =
            "The profiling agent has to know the profiling settings at startup. " +
            "Since you have chosen not to wait for a connection from the GUI, the config file has to be present on the remote computer.\n\n" +
            "Please choose where the config file will be located on the remote computer and how you would like to synchronize it when the profiling settings are changed.\n";

    @Override
    protected void layoutComponents(GridBagConstraints constraints) {
        addMessage(SCRIPT_HELP_TEXT, constraints);
        // The directory row uses the incoming constraints. gridy then advances so the sync panel
        // gets its own horizontally stretched row, and fill is reset to NONE for whatever follows.
        add(buildDirectoryRow(), constraints);
        constraints.gridy++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(syncPanel, constraints);
        constraints.gridy++;
        constraints.fill = GridBagConstraints.NONE;
    }

    @Override
    public boolean runConsole(Console console) throws UserCanceledException {
        // No console prompts. The step succeeds at once and leaves the directory field empty.
        return true;
    }

    private JPanel buildDirectoryRow() {
        // The label sits on the left at its natural width, and the text field fills the rest of
        // the row.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel("Directory for config file on remote computer: "), BorderLayout.WEST);
        panel.add(directoryField, BorderLayout.CENTER);

        return panel;
    }
}
