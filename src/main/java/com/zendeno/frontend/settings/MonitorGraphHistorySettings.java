/*
 * Settings dialog for the session's monitor graph history telemetry config; it supplies only that
 * config, through getSettings2, and a settings key, leaving every control to ViewSettingsDialog.
 */
package com.zendeno.frontend.settings;

import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings.views.MonitorHistoryTelemetryConfig;

public class MonitorGraphHistorySettings extends ViewSettingsDialog<SessionWindow> {

    private static final String settingsKey = "zendeno.views.monitors.graphHistory.settings";

    public MonitorGraphHistorySettings(SessionWindow frontend) {
        super(frontend);
        initialize();
    }

    @Override
    protected MonitorHistoryTelemetryConfig getSettings2() {
        return getFrontend().getSession().getMonitorGraphHistorySettings();
    }
    
    @Override
    protected String getSettingsKey() {
        return settingsKey;
    }
}
