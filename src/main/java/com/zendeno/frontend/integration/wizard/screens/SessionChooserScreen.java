package com.zendeno.frontend.integration.wizard.screens;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings2.types.SessionType;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import com.zendeno.frontend.FrontendApplication;

/**
 * Chooses the local session that the wizard converts.
 */
public class SessionChooserScreen extends WizardScreen {
    private static final String CLASS_NAME = SessionChooserScreen.class.getName();

    private JComboBox sessionCombo;

    public SessionChooserScreen(Wizard wizard) {
        super(wizard, CLASS_NAME);
        initialize();
    }

    /**
     * The chosen session, or null if there is no local session.
     */
    public ProfilingSession getSessionConfig() {
        // The cast holds because refreshView adds only ProfilingSession items.
        return (ProfilingSession) sessionCombo.getSelectedItem();
    }

    @Override
    public String getTitle() {
        return "Choose session";
    }

    @Override
    protected String getSubtitle() {
        return "Choose the local session to convert";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        sessionCombo = new JComboBox();
    }

    @Override
    public void refreshView() {
        // The selection is saved before the list is rebuilt. If that session is no longer listed,
        // the first local session stays selected.
        Object selected = sessionCombo.getSelectedItem();
        sessionCombo.removeAllItems();
        for (ProfilingSession session : ApplicationContext.getInstance().getSessions()) {
            // Only local sessions are offered, and other session types are never listed.
            if (session.getType() == SessionType.LOCAL) {
                sessionCombo.addItem(session);
            }
        }
        if (selected != null) {
            sessionCombo.setSelectedItem(selected);
        }
        super.refreshView();
    }

    @Override
    protected void layoutComponents(GridBagConstraints constraints) {
        addMessage("Please choose the local session that should be converted:", constraints);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(sessionCombo, constraints);
        // The next component goes on the row below the combo box.
        constraints.gridy++;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Next is refused until a local session exists, while other buttons pass straight through.
        if (e.getSource() == nextButton && getSessionConfig() == null) {
            FrontendApplication.showMessage(getWizard(), "Please define a local session first.", JOptionPane.ERROR_MESSAGE);
            return;
        }
        super.actionPerformed(e);
    }

    @Override
    public boolean runConsole(Console console) throws UserCanceledException {
        // The list has to be filled before its item count is checked.
        refreshView();
        if (sessionCombo.getItemCount() == 0) {
            console.println("There is no local session to convert.");
            // With no local session, this returns false after telling the user why.
            return false;
        }
        askComboSelection("Please choose the local session that should be converted:", sessionCombo, console, false);
        return true;
    }
}
