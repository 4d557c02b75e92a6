/*
 * Panel with a SortOrder radio group and a zero-value check box that edits a DifferenceConfig
 * passed in by the caller. load fills the controls, isModified compares them with the model
 * without writing, and save writes both values back.
 */
package com.zendeno.frontend.settings;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import com.ui.widgets.EnumRadioGroup;
import com.zendeno.frontend.settings.hotspots.SortOrder;
import com.zendeno.frontend.settings.views.DifferenceConfig;

public class DifferencesPanel extends JPanel {

    private EnumRadioGroup<SortOrder> scaleSelector = new EnumRadioGroup<SortOrder>(SortOrder.values());
    private JCheckBox zeroDifferenceBox = new JCheckBox("Show zero difference values");

    public DifferencesPanel(String header) {
        setBorder(BorderFactory.createTitledBorder(header));
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // The radio buttons go straight into this panel, followed by a 5 pixel gap before the
        // check box.
        scaleSelector.addTo(this);
        add(Box.createVerticalStrut(5));
        add(zeroDifferenceBox);
    }

    public void load(DifferenceConfig model) {
        scaleSelector.select(model.getDifferenceDisplayType());
        zeroDifferenceBox.setSelected(model.isShowZeroValues());
    }

    public boolean isModified(DifferenceConfig model) {
        // True when either the sort order or the zero-value flag differs, so a caller can skip
        // save when nothing has changed.
        return scaleSelector.getSelectedValue() != model.getDifferenceDisplayType() ||
                zeroDifferenceBox.isSelected() != model.isShowZeroValues();
    }

    public void save(DifferenceConfig model) {
        model.setDifferenceDisplayType(scaleSelector.getSelectedValue());
        model.setShowZeroValues(zeroDifferenceBox.isSelected());
    }

}
