package com.zendeno.frontend.I.A.remote;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Asks for the directory where ZendeNo is installed on the remote computer. The agent's library
 * and jar are referenced below that directory, so the field must not be empty.
 */
public class InstallLocation extends WizardScreen {
    private static final String CLASS_NAME = InstallLocation.class.getName();
    /**
     * The field name passed to checkNotEmpty.
     */
    private static final String FIELD_NAME = "remote installation directory";

    private JTextField pathField;

    public InstallLocation(Wizard wizard) {
        super(wizard, CLASS_NAME);
        initialize();
    }

    /**
     * The directory as entered, without surrounding whitespace.
     */
    public String getPath() {
        // Callers build the agent's paths below this value, which is empty only if the screen was
        // never passed.
        return pathField.getText().trim();
    }

    @Override
    public String getTitle() {
        return "Remote installation directory";
    }

    @Override
    protected String getSubtitle() {
        return "Enter the installation directory of ZendeNo on the remote computer";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        pathField = new JTextField();
    }

    @Override
    protected int getColumnSpan() {
        // Two columns: the label and the path field.
        return 2;
    }

    @Override
    protected void layoutComponents(GridBagConstraints constraints) {
        addMessage("ZendeNo has to be installed on the remote computer, because the profiled JVM loads the profiling agent from there. " +
                "Please enter the installation directory of ZendeNo on the remote computer:", constraints);
        constraints.gridwidth = 1;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        add(new JLabel("Installation directory:"), constraints);
        constraints.gridx = 1;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(pathField, constraints);
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.gridwidth = 2;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Next is refused while the field is empty. Other buttons pass through.
        if (e.getSource() == nextButton && !checkNotEmpty(getName(), pathField, FIELD_NAME)) {
            return;
        }
        super.actionPerformed(e);
    }

    @Override
    public boolean runConsole(Console console) throws UserCanceledException {
        console.println();
        String path;
        // Blank answers are asked again, so the stored path is never empty. Cancelling leaves
        // through UserCanceledException.
        do {
            path = console.askString("Installation directory of ZendeNo on the remote computer", getPath()).trim();
        } while (path.length() == 0);
        pathField.setText(path);
        return true;
    }
}
