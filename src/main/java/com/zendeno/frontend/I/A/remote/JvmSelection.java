package com.zendeno.frontend.I.A.remote;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.zendeno.frontend.settings2.jvm.JvmMode;
import com.zendeno.frontend.settings2.jvm.JvmRegistry;
import com.zendeno.frontend.settings2.jvm.JvmVendor;
import com.zendeno.frontend.settings2.jvm.JvmVersion;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Chooses the profiled JVM: its vendor, version and mode from the JVM registry, and whether it is
 * a JDK or a JRE.
 */
public class JvmSelection extends WizardScreen {
    private static final String CLASS_NAME = JvmSelection.class.getName();

    private JComboBox vendorCombo;
    private JComboBox versionCombo;
    private JComboBox modeCombo;
    private JRadioButton jdkRadio;
    private JRadioButton jreRadio;
    /**
     * Set while the combos are refilled, because JComboBox fires action events when items are
     * added, removed or selected. Without it each refill would trigger another refill.
     */
    private boolean updating;

    public JvmSelection(Wizard wizard) {
        super(wizard, CLASS_NAME);
        initialize();
    }

    public JvmVendor getJvmType() {
        return (JvmVendor) vendorCombo.getSelectedItem();
    }

    public JvmVersion getJvmVersion() {
        return (JvmVersion) versionCombo.getSelectedItem();
    }

    public JvmMode getJvmMode() {
        return (JvmMode) modeCombo.getSelectedItem();
    }

    public boolean isJdk() {
        return jdkRadio.isSelected();
    }

    /**
     * Fills the vendor list from the JVM registry again, keeping the chosen vendor if it is still
     * there.
     */
    public void refreshJvms() {
        // Hidden vendors are never listed. If the previous vendor is gone, setSelectedItem on this
        // non-editable combo changes nothing and the first vendor stays selected.
        Object selected = vendorCombo.getSelectedItem();
        updating = true;
        try {
            vendorCombo.removeAllItems();
            for (JvmVendor vendor : JvmRegistry.getDefault().getVendors()) {
                if (!vendor.isHidden()) {
                    vendorCombo.addItem(vendor);
                }
            }
            if (selected != null) {
                vendorCombo.setSelectedItem(selected);
            }
        } finally {
            updating = false;
        }
        // Runs outside the guard so versions and modes follow the vendor now selected.
        refreshVersions();
    }

    private void refreshVersions() {
        JvmVendor vendor = getJvmType();
        updating = true;
        try {
            versionCombo.removeAllItems();
            if (vendor != null) {
                for (JvmVersion version : vendor.getVersions()) {
                    versionCombo.addItem(version);
                }
                // the latest version comes first
                if (versionCombo.getItemCount() > 0) {
                    // Selects the last entry of the vendor's version list.
                    versionCombo.setSelectedIndex(versionCombo.getItemCount() - 1);
                }
            }
        } finally {
            updating = false;
        }
        refreshModes();
    }

    private void refreshModes() {
        JvmVersion version = getJvmVersion();
        // No guard is needed here because modeCombo has no listener. Without a version the combo
        // stays empty and getJvmMode() returns null.
        modeCombo.removeAllItems();
        if (version != null) {
            // The modes offered depend on the JDK/JRE choice, so they are rebuilt when a radio
            // button changes.
            boolean jre = !isJdk();
            for (JvmMode mode : version.getModes(jre)) {
                modeCombo.addItem(mode);
            }
            JvmMode defaultMode = version.getDefaultMode(jre);
            if (defaultMode != null) {
                // Without a default mode the first added entry stays selected.
                modeCombo.setSelectedItem(defaultMode);
            }
        }
    }

    @Override
    public String getTitle() {
        return "Profiled JVM";
    }

    @Override
    protected String getSubtitle() {
        return "Choose the JVM that runs the profiled application";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        vendorCombo = new JComboBox();
        versionCombo = new JComboBox();
        modeCombo = new JComboBox();
        jdkRadio = new JRadioButton("JDK", true);
        jreRadio = new JRadioButton("JRE");
        ButtonGroup group = new ButtonGroup();
        group.add(jdkRadio);
        group.add(jreRadio);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        vendorCombo.addActionListener(this);
        versionCombo.addActionListener(this);
        jdkRadio.addActionListener(this);
        jreRadio.addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == vendorCombo) {
            // Events caused by a refill are ignored, and only user changes cascade.
            if (!updating) {
                refreshVersions();
            }
        } else if (source == versionCombo || source == jdkRadio || source == jreRadio) {
            if (!updating) {
                refreshModes();
            }
        } else {
            super.actionPerformed(e);
        }
    }

    @Override
    protected int getColumnSpan() {
        // Two columns: labels and controls. The radio buttons sit in the control column.
        return 2;
    }

    @Override
    protected void layoutComponents(GridBagConstraints constraints) {
        addMessage("Please choose the JVM that runs the profiled application:", constraints);
        addRow("Vendor:", vendorCombo, constraints);
        addRow("Version:", versionCombo, constraints);
        constraints.gridx = 1;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        add(jdkRadio, constraints);
        constraints.gridy++;
        add(jreRadio, constraints);
        constraints.gridy++;
        addRow("Mode:", modeCombo, constraints);
        constraints.gridx = 0;
        constraints.gridwidth = 2;
    }

    private void addRow(String label, JComboBox combo, GridBagConstraints constraints) {
        constraints.gridwidth = 1;
        addLabeledRow(new JLabel(label), combo, constraints);
    }

    @Override
    public boolean runConsole(Console console) throws UserCanceledException {
        askComboSelection("JVM vendor", vendorCombo, console, false);
        // Versions are rebuilt for the chosen vendor before the version question, and the rebuild
        // resets the version to the last entry.
        refreshVersions();
        askComboSelection("JVM version", versionCombo, console, false);
        boolean jdk = console.askYesNo("Is the JVM a JDK (and not a JRE)?", isJdk());
        // setSelected fires no action event, so the modes are rebuilt explicitly below.
        jdkRadio.setSelected(jdk);
        jreRadio.setSelected(!jdk);
        refreshModes();
        // The mode is asked only when there is a real choice. Otherwise the default or the single
        // mode stays selected.
        if (modeCombo.getItemCount() > 1) {
            askComboSelection("JVM mode", modeCombo, console, false);
        }
        return true;
    }
}
