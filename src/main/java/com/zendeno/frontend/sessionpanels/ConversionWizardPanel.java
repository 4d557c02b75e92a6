/*
 * Shows a titled box with three buttons, each bound to one of the main window's actions that
 * converts a local session into a remote, offline or redistributed one, beside a short explanatory
 * text. The constructor creates the buttons before the layout, because the layout places those
 * button fields in a vertical bar.
 */
package com.zendeno.frontend.sessionpanels;

import com.ui.widgets.LafUtils;
import com.ui.widgets.CompactTextArea;
import com.ui.widgets.ButtonUtils;
import com.zendeno.frontend.FrontendView;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Panel that displays buttons for the conversion wizards.
 */
public class ConversionWizardPanel extends SessionPanelBase {

    private JButton firstButton;
    private JButton secondButton;
    private JButton thirdButton;

    public ConversionWizardPanel(FrontendView mainWindow, ActionListener listener) {
        super(mainWindow, listener);
        createWizardButtons();
        layoutComponents();
    }

    private void createWizardButtons() {
        FrontendView mainWindow = getMainWindow();

        firstButton = createButton(mainWindow.getConvertLocalToRemoteAction());
        secondButton = createButton(mainWindow.getConvertLocalToOfflineAction());
        thirdButton = createButton(mainWindow.getConvertLocalToRedistributedAction());
    }

    private void layoutComponents() {
        // A single growing column holding the wizard box stretched horizontally.
        setLayout(new MigLayout("wrap", "[grow]", "[][]"));
        add(createWizardPanel(), "growx");
    }

    private JPanel createWizardPanel() {
        JPanel p = LafUtils.createTitledPanel("Conversion wizards");
        // Buttons sit in the first column and the text in the second, growing column so it takes
        // the remaining width.
        p.setLayout(new MigLayout("insets 0", "[][grow]", "[]"));
        p.add(ButtonUtils.createVerticalBar(new Component[]{firstButton, secondButton, thirdButton}, ButtonUtils.GLUE_NONE));

        CompactTextArea label = new CompactTextArea();
        label.setText("ZendeNo's conversion wizards help you transform a local session into a different type.");
        p.add(label, "gapleft 10, growx, wrap");

        return p;
    }

}
