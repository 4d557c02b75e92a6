/*
 * Asks for the port used by the profiling connection, prefilled with 8849. Both the GUI Next
 * button and the console loop go through isPortValid. That method parses the field text and shows
 * an error dialog for non-numeric or out-of-range input. getPort hands the trimmed field text to
 * the caller.
 */
package com.zendeno.frontend.I.A.remote;

import com.ui.widgets.DigitField;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ProfilingPortStep extends WizardScreen {
    private static final String CLASS_NAME = ProfilingPortStep.class.getName();

    private DigitField portField;

    public ProfilingPortStep(Wizard wizard) {
        super(wizard, CLASS_NAME);

        initialize();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only Next is checked. Other buttons go straight to the inherited handler, so leaving the
        // screen another way does not require a valid port.
        if (e.getSource() == nextButton) {
            if (!isPortValid())
                return;
        }
        super.actionPerformed(e);
    }

    private boolean isPortValid() {
        try {
            // The text is parsed as it stands. For example, "70000" parses but fails the 1 to
            // 65535 range check, while "abc" throws and is reported as non-numeric. Each failure
            // moves focus back to the field.
            int port = Integer.parseInt(portField.getText());
            if (port < 1 || port > 65535) {
                FrontendApplication.showMessage(getWizard(), "Please enter a value between 1 and 65535 for the ZendeNo port.", JOptionPane.ERROR_MESSAGE);
                portField.requestFocus();
                return false;
            } else {
                return true;
            }
        } catch (NumberFormatException e1) {
            FrontendApplication.showMessage(getWizard(), "Please enter a numerical value for the ZendeNo port.", JOptionPane.ERROR_MESSAGE);
            portField.requestFocus();
            return false;
        }
    }

    public String getPort() {
        return portField.getText().trim();
    }

    @Override
    public String getTitle() {
        return "Choose profiling port";
    }

    @Override
    protected String getSubtitle() {
        return "Choose the port used for the profiling connection";
    }

    @Override
    protected void createComponents() {
        super.createComponents();

        portField = new DigitField(6);
        // 8849 is the same default that the help text names and the console prompt offers.
        portField.setText(String.valueOf(8849));
    }

    private static final String PORT_HELP_TEXT =
            "ZendeNo's GUI frontend connects to the profiled JVM through a specific port.\n\n" +
            "The default port is 8849.\n\n" +
            "Please choose the port you would like to use for this server integration. " +
            "Please do not choose other well known ports like 80 or 8080.";

    @Override
    protected void layoutComponents(GridBagConstraints constraints) {
        addMessage(PORT_HELP_TEXT, constraints);
        // The label and the field share one row. The label sits in column 0 without stretch, and
        // the field sits in column 1, takes the extra width and is indented 10 pixels. The indent
        // is removed right after, so later rows are unaffected.
        constraints.gridwidth = 1;
        constraints.insets.top = 15;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 0;
        constraints.gridx = 0;
        constraints.fill = GridBagConstraints.NONE;
        add(new JLabel("ZendeNo port:"), constraints);

        constraints.gridx = 1;
        constraints.weightx = 1;
        constraints.insets.left += 10;
        add(portField, constraints);
        constraints.insets.left -= 10;

        constraints.insets.top = 0;
        // Moves to the next row, with the two-column span and a top inset of 5 for anything laid
        // out below.
        constraints.gridy++;
        constraints.insets.top = 5;
        constraints.gridx = 0;
        constraints.gridwidth = 2;
    }

    @Override
    protected int getColumnSpan() {
        return 2;
    }

    @Override
    public boolean runConsole(Console console) throws UserCanceledException {
        console.println();

        String port;
        // Repeats the prompt until isPortValid accepts the answer. Each answer is copied into
        // portField first, because isPortValid reads the field and getPort later returns its text.
        do {
            port = console.askString(getSubtitle(), String.valueOf(8849));
            portField.setText(port);
        } while (!isPortValid());

        return true;
    }
}
