/*
 * Builds a single-page dialog that edits the call graph view's config: its colour information,
 * colour scale base, tooltip and average-time display, and an optional percentage threshold for
 * hiding small calls. The widgets are created in createButtons, arranged in layoutDialog and wired
 * in addListeners. loadFromModel copies the config into them each time the dialog is shown.
 * saveToModel writes them back on confirm, and it can refuse when the threshold text does not
 * parse. The threshold field's enabled state follows the hide checkbox, both on load and whenever
 * the checkbox is clicked.
 */
package com.zendeno.frontend.settings;

import com.ui.widgets.DigitField;
import com.ui.widgets.EnumRadioGroup;
import com.ui.widgets.LafUtils;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings.views.MethodGraphConfig;
import com.zendeno.frontend.choices.MethodFilter;
import com.zendeno.frontend.choices.TimeMode;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Settings dialog for the CallGraph view.
 */
public class CallGraphSettings extends SettingsView<SessionWindow> implements ActionListener {

    /**
     * Returned by getSettingsKey, which SettingsView uses both as the help key and when enabling
     * help on the root pane.
     */
    private static final String SETTINGS_KEY = "zendeno.views.cpu.graph.settings";

    //----------------------------------------------------------------------------------------------------------------------
    // components
    private EnumRadioGroup<TimeMode> colorInfoCombo;
    private EnumRadioGroup<MethodFilter> colorScaleCombo;
    private JCheckBox showSignatureTooltipsBox;
    private JCheckBox showAverageTimesBox;
    private JCheckBox hideSmallCallsBox;
    /**
     * Holds the threshold as text. Float.parseFloat reads it on save, and it is enabled only while
     * hideSmallCallsBox is selected.
     */
    private DigitField thresholdField;

    //----------------------------------------------------------------------------------------------------------------------
    // construction
    public CallGraphSettings(SessionWindow frontend) {
        super(frontend);
        // Tabs are switched off before initDialog runs, so the setting is in place while the
        // dialog is built; layoutDialog then fills the plain panel.
        setUseTabs(false);
        initDialog();
    }

    //----------------------------------------------------------------------------------------------------------------------
    // methods
    @Override
    public MethodGraphConfig getSettings() {
        // Returns the frontend's config object itself, so loadFromModel and saveToModel read and
        // write that object directly rather than a copy.
        return getFrontend().getConfigs().getMethodGraphView();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Clicks on the hide checkbox only toggle the threshold field. Every other action event
        // goes to the superclass's handler.
        if (event.getSource() == hideSmallCallsBox) {
            updateThresholdEnabled();
        } else {
            super.actionPerformed(event);
        }
    }

    @Override
    protected String getSettingsKey() {
        return SETTINGS_KEY;
    }

    @Override
    protected void loadFromModel() {
        MethodGraphConfig c = getSettings();
        colorInfoCombo.select(c.getColorInformation());
        colorScaleCombo.select(c.getColorScaleBase());
        showSignatureTooltipsBox.setSelected(c.isShowSignature());
        showAverageTimesBox.setSelected(c.isShowAverageTimes());
        hideSmallCallsBox.setSelected(c.isUsePercentageThreshold());
        // The stored float is shown as text, for example 0.5f becomes "0.5", which saveToModel
        // parses back to 0.5f.
        thresholdField.setText(String.valueOf(c.getPercentageThreshold()));
        // JCheckBox.setSelected fires no action event, so the field's enabled state has to be
        // synced here after loading.
        updateThresholdEnabled();
    }

    @Override
    protected boolean saveToModel() {
        MethodGraphConfig c = getSettings();
        float percentage;
        try {
            // The threshold is parsed first, even when the hide checkbox is off. An empty field or
            // text such as "abc" throws, the method returns false and no config value is written.
            // SettingsView.confirm then skips closing the dialog.
            percentage = Float.parseFloat(thresholdField.getText());
            c.setPercentageThreshold(percentage);
        } catch (NumberFormatException e) {
            FrontendApplication.showError(this, "Please enter a decimal number.", JOptionPane.ERROR_MESSAGE);
            thresholdField.requestFocus();
            return false;
        }
        c.setUsePercentageThreshold(hideSmallCallsBox.isSelected());
        c.setColorInformation(colorInfoCombo.getSelected());
        c.setColorScaleBase(colorScaleCombo.getSelected());
        c.setShowSignature(showSignatureTooltipsBox.isSelected());
        c.setShowAverageTimes(showAverageTimesBox.isSelected());
        return true;
    }

    @Override
    protected void createButtons() {
        super.createButtons();
        // Widgets are created here, after the superclass's buttons, because layoutDialog and
        // addListeners reference these fields and so depend on this method having assigned them.
        colorInfoCombo = new EnumRadioGroup<TimeMode>(TimeMode.values());
        colorScaleCombo = new EnumRadioGroup<MethodFilter>(MethodFilter.values());
        showSignatureTooltipsBox = new JCheckBox("Show signature tooltips");
        showAverageTimesBox = new JCheckBox("Show average times in brackets");
        hideSmallCallsBox = new JCheckBox("Hide calls with less than ");
        thresholdField = new DigitField(5);
        thresholdField.setAllowDecimal(true);
        // Caps the field at its preferred size so that layouts honouring maximum size do not
        // stretch it.
        thresholdField.setMaximumSize(thresholdField.getPreferredSize());
    }

    @Override
    protected void layoutDialog() {
        super.layoutDialog();
        setTitle("Call Graph View Settings");

        JPanel panel = getPlainPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        // Each group takes one row, with rows 0 to 3 stretched to the full width. The same
        // constraints object is reused because GridBagLayout copies the constraints on every add.
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(createDisplayOptionsPanel(), constraints);
        constraints.gridy++;
        panel.add(createGroupPanel("Color Information", colorInfoCombo), constraints);
        constraints.gridy++;
        panel.add(createGroupPanel("Color Scale Base", colorScaleCombo), constraints);
        constraints.gridy++;
        panel.add(createThresholdPanel(), constraints);
        constraints.gridy++;
        // An empty panel in row 4 takes all the extra vertical space, which keeps the groups
        // pinned to the top.
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        panel.add(new JPanel(), constraints);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // Only the hide checkbox is registered, so actionPerformed sees its events and hands any
        // others to the superclass.
        hideSmallCallsBox.addActionListener(this);
    }

    //----------------------------------------------------------------------------------------------------------------------
    // private methods
    private JPanel createDisplayOptionsPanel() {
        JPanel panel = createBoxPanel("Display Options");
        panel.add(showSignatureTooltipsBox);
        panel.add(showAverageTimesBox);
        return panel;
    }

    private JPanel createThresholdPanel() {
        JPanel panel = LafUtils.createTitledPanel("Display Threshold");
        panel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        // A 3-pixel right inset separates the checkbox, the field and the "%" label.
        constraints.insets = new Insets(0, 0, 0, 3);
        panel.add(hideSmallCallsBox, constraints);
        constraints.gridx = 1;
        panel.add(thresholdField, constraints);
        constraints.gridx = 2;
        // The "%" label in column 2 takes the leftover width, so the checkbox and field stay
        // packed at the left.
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(new JLabel("%"), constraints);
        return panel;
    }

    private void updateThresholdEnabled() {
        // The field is disabled whenever small calls are not being hidden.
        thresholdField.setEnabled(hideSmallCallsBox.isSelected());
    }

}
