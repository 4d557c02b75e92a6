/*
 * Base for chart settings dialogs that adds a vertical-axis grid line radio group on top of
 * ViewSettingsDialog. Subclasses name the chart settings object and a display name. getSettings2
 * hands that same object to the base class, so both edit one model.
 */
package com.zendeno.frontend.settings;

import com.ui.platform.TextUtil;
import com.ui.widgets.EnumRadioGroup;
import com.zendeno.frontend.choices.TickMarks;
import com.zendeno.frontend.settings.views.ChartViewSettings;
import com.zendeno.frontend.settings.views.TimeViewConfig;
import com.zendeno.frontend.FrontendView;

import java.awt.GridBagConstraints;

import javax.swing.JPanel;

public abstract class ViewBase<T extends FrontendView> extends ViewSettingsDialog<T> {

    private EnumRadioGroup<TickMarks> gridLinesSelector;

    protected ViewBase(T frontend) {
        super(frontend);
    }

    @Override
    protected abstract ChartViewSettings getChartSettings();

    @Override
    protected TimeViewConfig getSettings2() {
        return getChartSettings();
    }

    @Override
    protected void loadFromModel() {
        super.loadFromModel();
        gridLinesSelector.select(getChartSettings().getGridlines());
    }

    @Override
    protected boolean saveToModel() {
        getChartSettings().setGridlines(gridLinesSelector.getSelectedValue());
        // Grid lines are written before the base save, and the base result is returned.
        return super.saveToModel();
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        gridLinesSelector = new EnumRadioGroup<TickMarks>(TickMarks.values());
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        // For example, MethodDistributionSettings supplies "method distribution", which goes
        // through TextUtil.capitalizeWords before " View Settings" is appended.
        setTitle(TextUtil.capitalizeWords(getDisplayName()) + " View Settings");
    }

    protected abstract String getDisplayName();

    @Override
    protected void addBottomControls(JPanel panel, GridBagConstraints c) {
        // Does not call super. The row index advances first, so the group sits below the previous
        // row, and subclasses add their rows after calling this.
        c.gridy++;
        panel.add(createGroupPanel("Grid Lines for Vertical Axis", gridLinesSelector), c);
    }

}
