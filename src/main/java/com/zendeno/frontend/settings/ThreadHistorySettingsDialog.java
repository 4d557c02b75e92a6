/*
 * Settings dialog for the threads history view, built on the time axis layout of
 * ViewSettingsDialog. It adds a tool tips group above the time axis controls and a background
 * shading group below them. Load and save are extended to cover these two values in the session's
 * ThreadsHistoryConfig, alongside the inherited values.
 */
package com.zendeno.frontend.settings;

import com.ui.widgets.EnumRadioGroup;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings.views.ThreadsHistoryConfig;
import com.zendeno.frontend.choices.RowShading;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class ThreadHistorySettingsDialog extends ViewSettingsDialog<SessionWindow>
{
    private static final String HELP_ID = "zendeno.views.threads.history.settings";

    private EnumRadioGroup<RowShading> backgroundCombo;
    private JCheckBox tooltipCheckBox;

    public ThreadHistorySettingsDialog(SessionWindow owner) {
        super(owner);
        initDialog();
    }

    /**
     * Supplies the config for the base class. getSettings and getChartSettings both delegate here,
     * so all three resolve to the same ThreadsHistoryConfig.
     */
    protected ThreadsHistoryConfig getSettings2() {
        return getFrontend().getSession().getThreadsHistoryConfig();
    }

    protected String getHelpKey() {
        return HELP_ID;
    }

    protected void loadFromModel() {
        super.loadFromModel();
        ThreadsHistoryConfig config = getSettings2();
        backgroundCombo.select(config.getBackground());
        tooltipCheckBox.setSelected(config.isMonitorToolTips());
    }

    /**
     * Writes this dialog's two fields first, then returns the base result, which also saves the
     * time axis values and is always true.
     */
    protected boolean saveToModel() {
        ThreadsHistoryConfig config = getSettings2();
        config.setBackground(backgroundCombo.getSelectedValue());
        config.setMonitorToolTips(tooltipCheckBox.isSelected());
        return super.saveToModel();
    }

    protected void createButtons() {
        super.createButtons();
        backgroundCombo = new EnumRadioGroup<RowShading>(RowShading.values());
        tooltipCheckBox = new JCheckBox("Show tool tips with stack traces " +
                                        "from the locking history graph");
    }

    protected void layoutDialog() {
        super.layoutDialog();
        setTitle("Threads History View Settings");
    }

    /**
     * Places the tool tips group in the row the base layout starts with, then advances the row so
     * the time axis group goes below it.
     */
    protected void addTopControls(JPanel panel, GridBagConstraints c) {
        super.addTopControls(panel, c);
        panel.add(createTooltipPanel(), c);
        c.gridy++;
    }

    private JPanel createTooltipPanel() {
        JPanel panel = createBoxPanel("Tool Tips", 1);
        panel.add(tooltipCheckBox);
        return panel;
    }

    protected void addBottomControls(JPanel panel, GridBagConstraints c) {
        // The row is incremented first because the base layout leaves c on the last group it
        // added; without this, the background group would overlap that row.
        c.gridy++;
        panel.add(createGroupPanel("Background", backgroundCombo), c);
    }
}
