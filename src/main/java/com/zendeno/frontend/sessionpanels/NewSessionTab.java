/*
 * Builds the start-center tab for creating a session. It has a titled manual-configuration panel
 * with one button and a titled wizards panel with three stacked buttons, and each panel has a
 * wrapping description beside its buttons. Every button is made by the inherited createButton from
 * an Action supplied by the main window. The buttons are created before layout because both panels
 * add the existing button fields.
 */
package com.zendeno.frontend.sessionpanels;

import com.zendeno.frontend.FrontendView;
import com.ui.widgets.ButtonUtils;
import com.ui.widgets.CompactTextArea;
import com.ui.widgets.LafUtils;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class NewSessionTab extends SessionPanelBase {

    private JButton localAppButton;
    private JButton appServerButton;
    private JButton remoteButton;
    private JButton appletButton;

    // ------------------------------------------------------------------------
    // Public interface
    // ------------------------------------------------------------------------

    public NewSessionTab(FrontendView mainWindow, ActionListener startCenter) {
        super(mainWindow, startCenter);
        createButtons();
        layoutComponents();
    }

    // ------------------------------------------------------------------------
    // Non-public implementation
    // ------------------------------------------------------------------------

    private void createButtons() {
        FrontendView window = getMainWindow();
        localAppButton = createButton(window.getNewSessionAction());
        appServerButton = createButton(window.getNewServerIntegrationAction());
        remoteButton = createButton(window.getNewRemoteIntegrationAction());
        appletButton = createButton(window.getNewAppletIntegrationAction());
    }

    private void layoutComponents() {
        // A single column that grows, wrapping after each component, so the two panels stack
        // vertically at full width.
        setLayout(new MigLayout("wrap", "[grow]", "[][]"));
        add(createManualPanel(), "growx");
        add(createIntegrationPanel(), "growx");

        // Runs only after both panels are built. The manual button takes the remote wizard
        // button's preferred size as its own preferred and minimum size, so it is as large as that
        // wizard button.
        localAppButton.setPreferredSize(remoteButton.getPreferredSize());
        localAppButton.setMinimumSize(remoteButton.getPreferredSize());
    }

    private JPanel createManualPanel() {
        JPanel manualPanel = LafUtils.createTitledPanel("Manual Configuration");
        // Column 0 keeps the button at its natural size while column 1 grows, giving the
        // description the rest of the width to wrap in.
        manualPanel.setLayout(new MigLayout("insets 0", "[][grow]", "[]"));
        manualPanel.add(localAppButton);

        CompactTextArea description = new CompactTextArea();
        description.setText("For GUI applications, applet profiling, web start profiling and for manual " +
                "configuration of a remotely started application.");
        manualPanel.add(description, "gapleft 10, growx, wrap");

        return manualPanel;
    }

    private JPanel createIntegrationPanel() {
        JPanel integrationPanel = LafUtils.createTitledPanel("Integration wizards");
        integrationPanel.setLayout(new MigLayout("insets 0", "[][grow]", "[]"));
        // The three wizard buttons go into one vertical bar in column 0, matching the manual
        // panel's layout.
        integrationPanel.add(ButtonUtils.createVerticalBar(new Component[]{appServerButton, remoteButton, appletButton}, ButtonUtils.GLUE_NONE));

        CompactTextArea description = new CompactTextArea();
        description.setText("Invokes one of ZendeNo's integrations server wizards that lead you step by step " +
                "to a complete integration of any supported product.");
        integrationPanel.add(description, "gapleft 10, growx, wrap");
        return integrationPanel;
    }

}
