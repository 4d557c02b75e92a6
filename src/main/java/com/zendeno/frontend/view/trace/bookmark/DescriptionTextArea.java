/*
 * A form for a bookmark's description, its color mode (default or custom), its custom color and a
 * dashed-line flag, with getters and setters for each value. The color combo is enabled only while
 * the custom mode is selected. This state is kept in sync both when the radio buttons fire and
 * when setCustomColor is called. The constructor builds the components, then lays them out, then
 * attaches the listeners. Theming follows the owner and flag passed to the constructor.
 */
package com.zendeno.frontend.view.trace.bookmark;

import com.A.A.B.table.FormPanel;
import com.jidesoft.combobox.ColorComboBox;
import com.ui.widgets.EnumRadioGroup;
import com.ui.widgets.LafUtils;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class DescriptionTextArea extends FormPanel implements ActionListener {

    /**
     * Each constant's label is returned by toString.
     */
    private static enum ColorMode {
        DEFAULT("Default"),
        CUSTOM("Custom");

        private String label;

        ColorMode(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    private JTextField descriptionField;
    private EnumRadioGroup<ColorMode> colorModeSelector;
    private ColorComboBox colorComboBox;
    private JCheckBox dashedLineCheckBox;

    private JComponent owner;
    private boolean themed;

    public DescriptionTextArea(JComponent owner, boolean themed) {
        this.owner = owner;
        this.themed = themed;
        // The layout and listener steps read the fields created in initComponents, so this order
        // must hold.
        initComponents();
        layoutComponents();
        registerListeners();
    }

    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        // Only events from the color-mode radio buttons are handled here. Other sources are
        // ignored.
        if (colorModeSelector.containsButton(o)) {
            updateColorEnabled();
        }
    }

    public void focusDescription() {
        descriptionField.requestFocus();
    }

    public String getDescription() {
        // Leading and trailing spaces are removed, so the edit dialog treats a blank entry as
        // empty.
        return descriptionField.getText().trim();
    }

    public void setDescription(String text) {
        descriptionField.setText(text);
    }

    public boolean isCustomColor() {
        return colorModeSelector.getSelectedValue() == ColorMode.CUSTOM;
    }

    public void setCustomColor(boolean customColor) {
        colorModeSelector.select(customColor ? ColorMode.CUSTOM : ColorMode.DEFAULT);
        // The enabled state is updated here directly, so it does not depend on select firing
        // action events.
        updateColorEnabled();
    }

    public Color getColor() {
        return colorComboBox.getSelectedColor();
    }

    public void setColor(Color color) {
        colorComboBox.setSelectedColor(color);
    }

    public boolean isDashed() {
        return dashedLineCheckBox.isSelected();
    }

    public void setDashed(boolean dl) {
        dashedLineCheckBox.setSelected(dl);
    }

    private void initComponents() {
        descriptionField = new JTextField();
        colorModeSelector = new EnumRadioGroup<ColorMode>(ColorMode.values());
        colorComboBox = new ColorComboBox();
        // setAllowDefaultColor(false) is called on the color combo.
        colorComboBox.setAllowDefaultColor(false);
        dashedLineCheckBox = new JCheckBox("Draw dashed line");

        styleTextField(descriptionField);
        styleRadioButtons(colorModeSelector);
        styleJideComboBox(colorComboBox);
        styleComponent(dashedLineCheckBox);
    }

    private void layoutComponents() {
        // There are two columns: labels, and a filling, growing field column. The row constraints
        // put a zero gap around the third row.
        setLayout(new MigLayout("insets 0", "[][fill, grow]", "[][]0[]0[][]"));
        styleComponent(this);
        add(styleComponent(new JLabel("Description:")));
        add(descriptionField, "wrap");
        add(styleComponent(new JLabel("Color:")));
        add(colorModeSelector.getButton(ColorMode.DEFAULT), "wrap");
        // skip leaves the label column empty, so the custom radio, the combo and the checkbox line
        // up under the default radio.
        add(colorModeSelector.getButton(ColorMode.CUSTOM), "skip, wrap");
        // The combo is shifted left-inset by LafUtils.RADIO_WIDTH so it sits indented beneath the
        // custom radio.
        add(colorComboBox, "skip, growx, wrap, gapleft " + LafUtils.RADIO_WIDTH);

        add(dashedLineCheckBox, "skip, wrap");
    }

    private void registerListeners() {
        colorModeSelector.addActionListenerToAll(this);
    }

    private void updateColorEnabled() {
        colorComboBox.setEnabled(colorModeSelector.getSelectedValue() == ColorMode.CUSTOM);
    }

    @Override
    protected boolean isThemed() {
        // Both theme hooks return the constructor arguments unchanged. The edit dialog passes
        // false and null.
        return themed;
    }

    @Override
    protected JComponent getThemeTarget() {
        return owner;
    }
}
