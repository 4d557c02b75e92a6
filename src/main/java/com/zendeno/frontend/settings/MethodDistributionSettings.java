/*
 * Chart settings dialog for the session's method distribution chart, adding a logarithmic value
 * axis check box to the ViewBase grid line controls. Loading runs the base first and then sets the
 * box; saving writes the box first and returns the base result.
 */
package com.zendeno.frontend.settings;

import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings.views.MethodDistributionConfig;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class MethodDistributionSettings extends ViewBase<SessionWindow> {

    private static final String settingsKey = "zendeno.views.cpu.statistics.settings";

    private JCheckBox logarithmicBox;

    public MethodDistributionSettings(SessionWindow frontend) {
        super(frontend);
        initialize();
    }

    @Override
    protected void loadFromModel() {
        super.loadFromModel();
        logarithmicBox.setSelected(getChartSettings().isLogarithmicValues());
    }

    @Override
    protected boolean saveToModel() {
        getChartSettings().setLogarithmicValues(logarithmicBox.isSelected());
        return super.saveToModel();
    }

    @Override
    protected boolean supportsBookmarks() {
        return false;
    }

    @Override
    protected MethodDistributionConfig getChartSettings() {
        return getFrontend().getSession().getMethodDistributionSettings();
    }

    @Override
    protected String getDisplayName() {
        // ViewBase passes this through TextUtil.capitalizeWords to build the dialog title.
        return "method distribution";
    }

    @Override
    protected String getSettingsKey() {
        return settingsKey;
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        logarithmicBox = new JCheckBox("Logarithmic Display of Invocation Counts");
    }

    @Override
    protected void addBottomControls(JPanel panel, GridBagConstraints c) {
        // The Value Axis group goes one row below the rows the base adds, so it appears after the
        // grid lines group.
        super.addBottomControls(panel, c);
        c.gridy ++;
        panel.add(createValueAxisPanel(), c);
    }

    private JPanel createValueAxisPanel() {
        JPanel panel = createBoxPanel("Value Axis");
        panel.add(logarithmicBox);
        return panel;
    }
}
