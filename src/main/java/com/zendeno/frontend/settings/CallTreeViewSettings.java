/*
 * Builds a call tree settings page that copies a CallTreeConfig into check boxes, two enum radio
 * groups and a decimal threshold field, then writes the edits back. loadFromModel fills the
 * widgets, and saveToModel checks the threshold text before it writes anything, returning false
 * when the text is not a number. Subclasses choose which config object is edited and whether the
 * inherent time box and the threshold panel appear. The changed flag is cleared each time the page
 * is shown and records only threshold edits, so a caller can read isChanged after a save to learn
 * whether the threshold filter differs.
 */
package com.zendeno.frontend.settings;

import com.ui.widgets.LafUtils;
import com.ui.widgets.DigitField;
import com.ui.widgets.EnumRadioGroup;
import com.zendeno.core.comm.message.RecordingType;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.choices.PathStyle;
import com.zendeno.frontend.choices.TimeUnit;
import com.zendeno.frontend.settings.views.CallTreeConfig;
import com.zendeno.frontend.settings.views.SettingsBase;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class CallTreeViewSettings extends SettingsView<SessionWindow> {

    private JCheckBox percentageBarBox;
    private JCheckBox timeBox;
    private JCheckBox inherentTimeBox;
    private JCheckBox invocationCountBox;
    private JCheckBox signatureBox;
    private JCheckBox fullyQualifiedBox;
    private JCheckBox averageBracketBox;
    private EnumRadioGroup<TimeUnit> timeScaleSelector;
    private JCheckBox hideThresholdBox;
    private DigitField thresholdField;
    private EnumRadioGroup<PathStyle> percentageCalcSelector;
    /**
     * Set by saveToModel only when the threshold value or its check box differs from the stored
     * config; no other option ever sets it.
     */
    private boolean changed;

    protected CallTreeViewSettings(SessionWindow frontend) {
        super(frontend);
        // Tabs are switched off before initialize() runs, so single-page mode is already in place
        // while the page is built.
        setUseTabs(false);
        initialize();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the threshold check box is handled here: toggling it enables or disables the number
        // field, and every other event goes to the base class.
        if (e.getSource() == hideThresholdBox) {
            updateThresholdEnabled();
        } else {
            super.actionPerformed(e);
        }
    }

    @Override
    public void setVisible(boolean b) {
        // Cleared only when the page is shown, so isChanged still reports the last save after the
        // page is hidden.
        if (b) {
            changed = false;
        }
        super.setVisible(b);
    }

    public boolean isChanged() {
        return changed;
    }

    @Override
    public SettingsBase getSettings() {
        return getSettingsData();
    }

    protected abstract CallTreeConfig getSettingsData();

    @Override
    protected void loadFromModel() {
        CallTreeConfig config = getSettingsData();
        percentageBarBox.setSelected(config.isShowPercentageBar());
        timeBox.setSelected(config.isShowTime());
        inherentTimeBox.setSelected(config.isShowInherentTime());
        // Sampling recordings have no invocation counts, so the box is forced off and disabled;
        // saveToModel skips the stored flag in this mode, so the earlier choice is kept.
        if (getFrontend().getSession().getSettings().getInstrumentationType()== RecordingType.SAMPLING) {
            invocationCountBox.setSelected(false);
            invocationCountBox.setEnabled(false);
        } else {
            invocationCountBox.setSelected(config.isShowInvocationCount());
        }
        fullyQualifiedBox.setSelected(config.isAlwaysShowFqn());
        averageBracketBox.setSelected(config.isShowAverage());
        signatureBox.setSelected(config.isAlwaysShowSignature());
        timeScaleSelector.select(config.getScale());
        hideThresholdBox.setSelected(config.isUsePercentageThreshold());
        thresholdField.setText(String.valueOf(config.getPercentageThreshold()));
        percentageCalcSelector.select(config.getPercentageBase());
        // Runs after the check box is loaded, so the field's enabled state matches it.
        updateThresholdEnabled();
    }

    @Override
    protected boolean saveToModel() {
        CallTreeConfig config = getSettingsData();
        // The threshold is parsed before anything is written. Example: stored 1.0 and text "0.5"
        // sets changed and stores 0.5; text "abc" shows the error, focuses the field and returns
        // false with the config untouched; text equal to the stored value leaves changed as it
        // was.
        try {
            float percentageThreshold = Float.parseFloat(thresholdField.getText());
            if (percentageThreshold != config.getPercentageThreshold()) {
                changed = true;
                config.setPercentageThreshold(percentageThreshold);
            }
        } catch (NumberFormatException e) {
            FrontendApplication.showMessage(this, "Please enter a decimal number.", JOptionPane.ERROR_MESSAGE);
            thresholdField.requestFocus();
            return false;
        }
        // Compared before the setter below overwrites the stored flag, otherwise the difference
        // would be lost.
        if (hideThresholdBox.isSelected() != config.isUsePercentageThreshold()) {
            changed = true;
        }
        config.setUsePercentageThreshold(hideThresholdBox.isSelected());
        config.setShowPercentageBar(percentageBarBox.isSelected());
        config.setShowTime(timeBox.isSelected());
        config.setShowInherentTime(inherentTimeBox.isSelected());
        // Same guard as in loadFromModel: the disabled box always reads false in sampling mode and
        // must not replace the stored preference.
        if (getFrontend().getSession().getSettings().getInstrumentationType()!= RecordingType.SAMPLING) {
            config.setShowInvocationCount(invocationCountBox.isSelected());
        }
        config.setAlwaysShowFqn(fullyQualifiedBox.isSelected());
        config.setShowAverage(averageBracketBox.isSelected());
        config.setAlwaysShowSignature(signatureBox.isSelected());
        config.setScale(timeScaleSelector.getSelectedValue());
        config.setPercentageBase(percentageCalcSelector.getSelectedValue());
        return true;
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        percentageBarBox = new JCheckBox("Show percentage bar");
        timeBox = new JCheckBox("Show time");
        inherentTimeBox = new JCheckBox("Show inherent time");
        invocationCountBox = new JCheckBox("Show invocation count");
        fullyQualifiedBox = new JCheckBox("Always show fully qualified names for method calls");
        averageBracketBox = new JCheckBox("Show average time values in brackets");
        signatureBox = new JCheckBox("Always show signature for method calls");
        timeScaleSelector = new EnumRadioGroup<TimeUnit>(TimeUnit.values());
        hideThresholdBox = new JCheckBox("Hide calls with less than ");
        thresholdField = new DigitField(5);
        // Decimals are allowed because saveToModel reads the text with Float.parseFloat, so a
        // value such as 0.5 percent is valid.
        thresholdField.setAllowDecimal(true);
        thresholdField.setMaximumSize(thresholdField.getPreferredSize());
        percentageCalcSelector = new EnumRadioGroup<PathStyle>(PathStyle.values());
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        JPanel panel = getPlainPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // Rows are node panel 0, time scale 1, threshold 2, percentage calculation 3 and filler 4.
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // node description
        panel.add(createNodePanel(), c);
        c.gridy++;
        // time scale
        panel.add(createGroupPanel("Time Scale", timeScaleSelector), c);
        // display threshold
        c.gridy++;
        // The row index advances even when the threshold panel is omitted, so the later rows keep
        // their indices and row 2 stays empty, which GridBagLayout gives no height.
        if (showsThreshold()) {
            panel.add(createThresholdPanel(), c);
        }
        c.gridy++;
        // percentage calculation panel
        panel.add(createGroupPanel("Percentage Calculation", percentageCalcSelector), c);
        // spreader
        c.gridy++;
        // The filler panel takes all spare vertical space, so the groups above stay packed at the
        // top.
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        panel.add(new JPanel(), c);
    }

    protected abstract boolean showsInherentTime();
    
    protected abstract boolean showsThreshold();

    @Override
    protected void addListeners() {
        super.addListeners();
        // Sends clicks on the threshold box to actionPerformed above.
        hideThresholdBox.addActionListener(this);
    }

    private JPanel createNodePanel() {
        JPanel panel = createBoxPanel("Node Description");
        panel.add(percentageBarBox);
        panel.add(timeBox);
        // When a subclass returns false, the inherent time box is left off the page, yet
        // loadFromModel and saveToModel still copy its value.
        if (showsInherentTime()) {
            panel.add(inherentTimeBox);
        }
        panel.add(invocationCountBox);
        panel.add(fullyQualifiedBox);
        panel.add(signatureBox);
        panel.add(averageBracketBox);
        return panel;
    }

    private JPanel createThresholdPanel() {
        JPanel panel = LafUtils.createTitledPanel("Display Threshold");
        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        // Check box, field and percent sign share one row with a 3 pixel gap on their right; only
        // the label column gets weightx 1 and fills, so spare width lands after the "%" and the
        // first two stay on the left.
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 0, 3);
        panel.add(hideThresholdBox, c);
        c.gridx = 1;
        panel.add(thresholdField, c);
        c.gridx = 2;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(new JLabel("%"), c);
        return panel;
    }

    /**
     * Called after loading and on each toggle, so the value can be edited only while the threshold
     * filter is on.
     */
    private void updateThresholdEnabled() {
        thresholdField.setEnabled(hideThresholdBox.isSelected());
    }
    
}
