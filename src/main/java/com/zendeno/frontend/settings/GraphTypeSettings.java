/*
 * Telemetry settings dialog that adds a graph style radio group to the TelemetrySettings controls.
 * The TelemetrySettings constructor already calls initialize(), so neither constructor here calls
 * it.
 */
package com.zendeno.frontend.settings;

import java.awt.GridBagConstraints;

import javax.swing.JPanel;

import com.zendeno.core.charts.TelemetryType;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.choices.GraphStyle;
import com.zendeno.frontend.settings.views.GraphTypeConfig;
import com.ui.widgets.EnumRadioGroup;

public class GraphTypeSettings extends TelemetrySettings {

    private EnumRadioGroup<GraphStyle> graphTypeSelector;

    public GraphTypeSettings(SessionWindow frontend, TelemetryType settingsId) {
        super(frontend, settingsId);
    }

    public GraphTypeSettings(SessionWindow frontend, String configKey) {
        // Resolves the key with TelemetrySettings.forConfigKey, which throws
        // IllegalArgumentException when no type has that key.
        this(frontend, forConfigKey(configKey));
    }

    @Override
    protected GraphTypeConfig getChartSettings() {
        // The cast holds only for telemetry types whose session settings are a GraphTypeConfig;
        // any other type throws ClassCastException.
        return (GraphTypeConfig) super.getChartSettings();
    }

    @Override
    protected void loadFromModel() {
        super.loadFromModel();
        graphTypeSelector.select(getChartSettings().getGraphType());
    }

    @Override
    protected boolean saveToModel() {
        getChartSettings().setGraphType(graphTypeSelector.getSelectedValue());
        // The graph type is written first, and the base save's result is returned.
        return super.saveToModel();
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        graphTypeSelector = new EnumRadioGroup<GraphStyle>(GraphStyle.values());
    }

    @Override
    protected void addBottomControls(JPanel panel, GridBagConstraints c) {
        super.addBottomControls(panel, c);
        c.gridy++;
        panel.add(createGroupPanel("Graph Type", graphTypeSelector), c);
    }
}
