package com.zendeno.frontend.session.settings;

import com.ui.widgets.ButtonUtils;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.config.JavaVmConfig;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Base for session sub-panels. All hooks default to no-ops or true, and subclasses override what
 * they need.
 */
public abstract class JvmSelectionPanel extends JPanel implements ActionListener {
    /**
     * Computed once, at class load, from a fresh checkbox.
     */
    protected static final int CHECKBOX_WIDTH = new JCheckBox().getPreferredSize().width;

    protected SessionPanel owner;
    protected JvmComboBox jvmCombo;
    /** Holds the JVM selector, for panels that place it in their layout. */
    protected JPanel javaVmPanel;
    protected JavaVmConfig selectedJvm;

    public JvmSelectionPanel(SessionPanel owner) {
        this.owner = owner;
        // Overridable hooks run from the constructor before subclass field initializers, so
        // subclass fields set in them must not have initializers.
        createComponents();
        buildLayout();
        addListeners();
    }

    public void actionPerformed(ActionEvent e) {
    }

    public boolean validateInput() {
        return true;
    }

    /**
     * The check of the panel's input; panels override this or validateInput.
     */
    public boolean isInputValid() {
        return validateInput();
    }

    public boolean applySettings(ProfilingSession session, boolean activeSessionType) {
        return true;
    }

    public void reset() {
    }

    public void refresh() {
    }

    public void loadSettings(ProfilingSession session) {
    }

    /**
     * Writes the panel's values into the session; panels override this or applySettings.
     * @param activeSessionType whether the panel belongs to the session type that is selected
     */
    public boolean saveTo(ProfilingSession session, boolean activeSessionType) {
        return applySettings(session, activeSessionType);
    }

    /**
     * Shows the session's values; panels override this or loadSettings.
     */
    public void loadFrom(ProfilingSession session) {
        loadSettings(session);
    }

    /** Creates the panel's own widgets after the common ones. */
    protected void createWidgets() {
    }

    /** Lays out the panel's widgets. */
    protected void layoutWidgets() {
    }

    /** Panels whose sessions have no class path to check return true. */
    protected boolean skipsPathCheck() {
        return false;
    }

    protected JPanel createBrowseRow(JTextField field, JButton button) {
        return createFieldWithButton(field, button);
    }

    protected void createComponents() {
        // jvmCombo stays null unless usesJvmSelector returns true. That method is called during
        // construction, so it must return a constant.
        if (usesJvmSelector()) {
            jvmCombo = new JvmComboBox(owner.getJvmModel());
            jvmCombo.setToolTipText("Configure JREs and JDKs under \"General Settings\"");
        }
        javaVmPanel = new JPanel(new BorderLayout());
        if (jvmCombo != null) {
            javaVmPanel.add(jvmCombo, BorderLayout.CENTER);
        }
        createWidgets();
    }

    public void setSelectedJvm(JavaVmConfig javaVmConfig) {
        if (usesJvmSelector())
            jvmCombo.setSelectedItem(javaVmConfig);
    }

    protected void buildLayout() {
        layoutWidgets();
    }

    protected void addListeners() {
    }

    protected boolean usesJvmSelector() {
        return false;
    }

    protected JPanel createFieldWithButton(JTextField field, JButton button) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        Dimension prefSize = button.getPreferredSize();
        // Give the button the field's height so the two line up.
        prefSize.height = field.getPreferredSize().height;
        button.setPreferredSize(prefSize);
        ButtonUtils.lockSize(button);
        // The field absorbs all extra width while the button keeps its preferred size.
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(field, constraints);
        constraints.gridx = 1;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        panel.add(button, constraints);
        return panel;
    }
}
