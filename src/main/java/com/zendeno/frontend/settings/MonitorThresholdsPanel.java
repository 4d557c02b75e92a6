/*
 * Form panel for two monitor event thresholds, blocking and waiting, each shown as a spinner with
 * a microsecond unit label, followed by an explanatory text. Callers read and write the thresholds
 * as ints through the getters and setters. Theming follows the embedded flag and content component
 * given to the constructor, and every added component passes through styleComponent.
 */
package com.zendeno.frontend.settings;

import com.toolkit.core.gui.ComponentUtil;
import com.ui.widgets.StyledHtmlPane;
import com.A.A.B.table.FormPanel;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class MonitorThresholdsPanel extends FormPanel
{
    private JSpinner blockingSpinner;
    private JSpinner waitingSpinner;
    private JComponent content;
    private boolean embedded;

    public MonitorThresholdsPanel(JComponent content, boolean embedded) {
        this.content = content;
        this.embedded = embedded;
        createSpinners();
        layoutControls();
    }

    protected boolean isThemed() {
        return embedded;
    }

    protected JComponent getThemeTarget() {
        return content;
    }

    public int getBlockingThreshold() {
        return (Integer) blockingSpinner.getValue();
    }

    public void setBlockingThreshold(int threshold) {
        blockingSpinner.setValue(threshold);
    }

    public int getWaitingThreshold() {
        return (Integer) waitingSpinner.getValue();
    }

    public void setWaitingThreshold(int threshold) {
        waitingSpinner.setValue(threshold);
    }

    private void createSpinners() {
        // Both spinners are nine columns wide. The arrow step is 100 µs for blocking and 100000 µs
        // for waiting.
        blockingSpinner = createSpinner(9, 100);
        waitingSpinner = createSpinner(9, 100000);
    }

    private void layoutControls() {
        styleComponent(this);

        // The columns are label, spinner, unit and a growing filler. The two threshold rows align
        // on their baselines, and the description row follows after paragraph spacing.
        setLayout(new MigLayout("insets 0", "[][][][grow]", "[al base][al base]para[]"));

        addThresholdRow("Monitor blocking threshold:", blockingSpinner);
        addThresholdRow("Monitor waiting threshold:", waitingSpinner);

        StyledHtmlPane description = new StyledHtmlPane("<html>All events with a duration that " +
                                                     "is lower than the configured threshold " +
                                                     "will be discarded.<br><br><b>Warning:</b> If you " +
                                                     "lower the thresholds, more data will " +
                                                     "be recorded. Please note that the " +
                                                     "associated memory overhead grows " +
                                                     "linearly in time.");

        // The small preferred size stops the pane's text length from setting the panel width;
        // growx and spanx then stretch it across all four columns.
        description.setPreferredSize(new Dimension(100, 100));
        add(styleComponent(description), "growx, spanx");
    }

    /**
     * Adds label, spinner and unit in one row. Both labels are tied to the spinner with labelFor,
     * and the unit label ends the row with wrap.
     */
    private void addThresholdRow(String label, JSpinner spinner) {
        add(ComponentUtil.labelFor((JLabel) styleComponent(new JLabel(label)), spinner));
        add(styleComponent(spinner));
        add(ComponentUtil.labelFor((JLabel) styleComponent(new JLabel(" \u00b5s")), spinner), "wrap");
    }

    private JSpinner createSpinner(int columns, int stepSize) {
        SpinnerNumberModel model = new SpinnerNumberModel();
        model.setStepSize(stepSize);
        JSpinner spinner = new JSpinner(model);
        ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setColumns(columns);
        return spinner;
    }
}
