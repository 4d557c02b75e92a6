/*
 * Single-page dialog that edits the session's ClassMonitorSettings: size scale, how the difference
 * column is sorted and whether it sorts by absolute value, plus the fields handled by
 * PrimaryMeasurePanel. loadFromModel and saveToModel each fetch the settings from the session and
 * copy every control. saveToModel does no validation and always returns true. Subclasses supply
 * only the settings key and the dialog title.
 */
package com.zendeno.frontend.settings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import com.ui.widgets.EnumRadioGroup;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.choices.OrderMode;
import com.zendeno.frontend.choices.SizeUnit;
import com.zendeno.frontend.settings.hotspots.SortOrder;
import com.zendeno.frontend.settings.views.ClassMonitorSettings;

public abstract class ExportAction extends SettingsView<SessionWindow> {

    private EnumRadioGroup<SizeUnit> sizeScaleSelector;
    private JCheckBox absoluteSortBox;
    private EnumRadioGroup<SortOrder> differenceSortSelector;
    private PrimaryMeasurePanel objectPanel;

    protected ExportAction(SessionWindow mainWindow) {
        super(mainWindow);
        setUseTabs(false);
        initialize();
    }

    @Override
    public ClassMonitorSettings getSettings() {
        return getFrontend().getSession().getClassMonitorSettings();
    }

    protected abstract String getDialogTitle();

    @Override
    protected void loadFromModel() {
        ClassMonitorSettings settings = getSettings();
        sizeScaleSelector.select(settings.getScale());
        differenceSortSelector.select(settings.getDifferenceDisplayType());
        // The box is checked only for OrderMode.ABSOLUTE; saving writes ABSOLUTE when it is
        // checked and NORMAL otherwise, so any other stored mode becomes NORMAL after a save.
        absoluteSortBox.setSelected(settings.getDiffColumnOrder() == OrderMode.ABSOLUTE);
        objectPanel.loadFrom(settings);
    }

    @Override
    protected boolean saveToModel() {
        ClassMonitorSettings settings = getSettings();
        settings.setSizeScale(sizeScaleSelector.getSelectedValue());
        settings.setDifferenceDisplayType(differenceSortSelector.getSelectedValue());
        settings.setDiffColumnOrder(absoluteSortBox.isSelected() ? OrderMode.ABSOLUTE : OrderMode.NORMAL);
        objectPanel.saveTo(settings);
        return true;
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        sizeScaleSelector = new EnumRadioGroup<SizeUnit>(SizeUnit.values());
        objectPanel = new PrimaryMeasurePanel();
        absoluteSortBox = new JCheckBox("Sort by absolute values");
        differenceSortSelector = new EnumRadioGroup<SortOrder>(SortOrder.values());
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        // The subclass supplies the title through getDialogTitle, and it is set while the layout
        // is built.
        setTitle(getDialogTitle());
        JPanel top = getPlainPanel();
        top.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        // Rows are size scale 0, measure panel 1, sort panel 2, then a filler that takes up the
        // leftover height.
        c.fill = GridBagConstraints.HORIZONTAL;
        top.add(createGroupPanel("Size Scale", sizeScaleSelector), c);
        c.gridy ++;
        top.add(objectPanel, c);
        c.gridy ++;
        top.add(createSortPanel(), c);
        c.gridy ++;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        top.add(new JPanel(), c);
    }

    private JPanel createSortPanel() {
        // Radio buttons are stacked vertically, with a 5 pixel gap above the absolute sort check
        // box.
        JPanel panel = createBoxPanel("Sorting of Difference Column", BoxLayout.Y_AXIS);
        differenceSortSelector.addTo(panel);
        panel.add(Box.createVerticalStrut(5));
        panel.add(absoluteSortBox);
        return panel;
    }
    
}
