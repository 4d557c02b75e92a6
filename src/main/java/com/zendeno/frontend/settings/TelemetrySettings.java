package com.zendeno.frontend.settings;

import com.zendeno.core.charts.TelemetryType;
import com.zendeno.frontend.MainWindow;
import com.zendeno.frontend.settings.views.ChartViewSettings;

/**
 * Chart settings dialog for one telemetry type. The type passed in chooses the session settings
 * and the title label. Every type shares one settings key.
 */
public class TelemetrySettings extends SettingsViewBase<MainWindow> {

    private static final String settingsKey = "zendeno.views.telemetry.settings";

    public TelemetrySettings(MainWindow frontend, TelemetryType settingsId) {
        super(frontend, settingsId);
        initialize();
    }

    @Override
    protected String getSettingsKey() {
        return settingsKey;
    }

    @Override
    protected ChartViewSettings getChartSettings() {
        return getFrontend().getSession().getTelemetrySettings(getTelemetryType());
    }

    @Override
    protected String getDisplayName() {
        return getTelemetryType().getLabel();
    }

}
