package com.zendeno.frontend.settings;

import com.zendeno.frontend.MainWindow;
import com.zendeno.frontend.settings.views.MonitorHistoryTelemetryConfig;

/**
 * Chart settings editor for monitor history telemetry, embedded in the time line page of
 * MonitorHistoryGraphSettings. It shares that dialog's settings key.
 */
public class MonitorGraphHistorySettings extends ViewSettingsDialog<MainWindow> {

    private static final String settingsKey = "zendeno.views.monitors.graphHistory.settings";

    public MonitorGraphHistorySettings(MainWindow frontend) {
        super(frontend);
        initialize();
    }

    @Override
    protected MonitorHistoryTelemetryConfig getChartSettings() {
        return getFrontend().getSession().getMonitorGraphHistorySettings();
    }
    
    @Override
    protected String getSettingsKey() {
        return settingsKey;
    }
}
