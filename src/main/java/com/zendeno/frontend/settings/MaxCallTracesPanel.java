/*
 * Form panel with a spinner for the maximum number of recorded call traces and a checkbox for
 * recording calls into filtered classes. Both values are exposed through typed getters and
 * setters. Styling comes from the FormPanel base: isThemed and getThemeTarget report the embedded
 * flag and content component passed in, and each control passes through styleComponent.
 */
package com.zendeno.frontend.settings;

import com.A.A.B.table.FormPanel;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class MaxCallTracesPanel extends FormPanel
{
    private JComponent content;
    private boolean embedded;

    private JSpinner maxTracesSpinner;
    private JCheckBox filterCheckBox;

    public MaxCallTracesPanel(JComponent content, boolean embedded) {
        this.content = content;
        this.embedded = embedded;
        createControls();
        layoutControls();
    }

    protected boolean isThemed() {
        return embedded;
    }

    protected JComponent getThemeTarget() {
        return content;
    }

    public int getMaxTraces() {
        // The spinner's SpinnerNumberModel holds Integer values, and setMaxTraces stores an
        // autoboxed Integer, so the cast matches what the setter writes.
        return (Integer) maxTracesSpinner.getValue();
    }

    public void setMaxTraces(int number) {
        maxTracesSpinner.setValue(number);
    }

    public boolean isRecordFiltered() {
        return filterCheckBox.isSelected();
    }

    public void setRecordFiltered(boolean state) {
        filterCheckBox.setSelected(state);
    }

    private void createControls() {
        maxTracesSpinner = createMaxTracesSpinner();
        styleComponent(maxTracesSpinner);

        filterCheckBox = new JCheckBox("Record calls into filtered classes");
        styleComponent(filterCheckBox);
    }

    private void layoutControls() {
        styleComponent(this);
        setLayout(new MigLayout("insets 0", "[][grow]", "[]unrel[]"));

        add(styleComponent(new JLabel("Maximum number of recorded call traces:")));
        add(maxTracesSpinner, "wrap");

        add(filterCheckBox, "span, wrap");
    }

    /**
     * The minimum is 0 with no maximum, and the arrows move in steps of 10000, for example 0,
     * 10000, 20000. Seven columns keep the text field wide enough for such values.
     */
    private JSpinner createMaxTracesSpinner() {
        SpinnerNumberModel model = new SpinnerNumberModel();
        model.setMinimum(0);
        model.setStepSize(10000);
        JSpinner result = new JSpinner(model);
        ((JSpinner.DefaultEditor) result.getEditor()).getTextField().setColumns(7);
        return result;
    }
}
