package com.zendeno.frontend.I.A.remote;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.ui.platform.Platform3;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;

/**
 * Chooses whether the profiled application runs on this computer or on a remote one, and the
 * operating system of the remote computer.
 */
public class PlatformStep extends WizardScreen {
    /**
     * Key of this screen for the wizard base class; it follows the class name, so renaming the
     * class changes it.
     */
    private static final String CLASS_NAME = PlatformStep.class.getName();

    private JRadioButton localRadio;
    private JRadioButton remoteRadio;
    private JComboBox platformCombo;

    public PlatformStep(Wizard wizard) {
        super(wizard, CLASS_NAME);
        initialize();
    }

    /**
     * The operating system of the remote computer, or null for this computer.
     */
    public Platform3 getRemotePlatform() {
        // Decided by the radio button, not by the combo: the combo keeps its last selection while
        // the local button is chosen.
        return remoteRadio.isSelected() ? (Platform3) platformCombo.getSelectedItem() : null;
    }

    @Override
    public String getTitle() {
        return "Local or remote";
    }

    @Override
    protected String getSubtitle() {
        return "Choose where the profiled application runs";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        // Local is the default; the button group lets only one of the two be selected.
        localRadio = new JRadioButton("On this computer", true);
        remoteRadio = new JRadioButton("On a remote computer");
        ButtonGroup group = new ButtonGroup();
        group.add(localRadio);
        group.add(remoteRadio);
        platformCombo = new JComboBox(Platform3.getRemotePlatforms());
        // Must run after both buttons and the combo exist; with local selected the combo starts
        // disabled.
        updateEnabledState();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        localRadio.addActionListener(this);
        remoteRadio.addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Either radio button can change the selection, so both refresh the combo; other sources
        // keep the base screen's handling.
        if (e.getSource() == localRadio || e.getSource() == remoteRadio) {
            updateEnabledState();
        } else {
            super.actionPerformed(e);
        }
    }

    private void updateEnabledState() {
        platformCombo.setEnabled(remoteRadio.isSelected());
    }

    @Override
    protected void layoutComponents(GridBagConstraints constraints) {
        addMessage("Please choose whether the profiled application runs on this computer or on a remote computer:", constraints);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        add(localRadio, constraints);
        constraints.gridy++;
        add(remoteRadio, constraints);
        constraints.gridy++;
        // The combo is indented under the remote button, and the indent is taken back right after
        // so later rows keep the normal left inset.
        constraints.insets.left += INDENT;
        add(platformCombo, constraints);
        constraints.insets.left -= INDENT;
        constraints.gridy++;
        // Horizontal fill is restored for whatever is laid out after these rows.
        constraints.fill = GridBagConstraints.HORIZONTAL;
    }

    @Override
    public boolean runConsole(Console console) throws UserCanceledException {
        console.println();
        // The current selection is the default answer, so running the console again keeps the
        // earlier choice.
        boolean remote = console.askYesNo("Does the profiled application run on a remote computer?", remoteRadio.isSelected());
        remoteRadio.setSelected(remote);
        // Needed when the answer is no: deselecting the remote button alone would leave neither
        // button selected.
        localRadio.setSelected(!remote);
        if (remote) {
            // The operating system is asked only for a remote computer; otherwise the combo keeps
            // its selection, which getRemotePlatform ignores.
            askComboSelection("Operating system of the remote computer", platformCombo, console, false);
        }
        // setSelected fires no action event, so the combo's enabled state is refreshed here.
        updateEnabledState();
        return true;
    }
}
