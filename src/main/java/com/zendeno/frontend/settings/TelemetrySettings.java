/*
 * Chart settings dialog for one telemetry type; it edits the session's settings for that type and
 * uses the type's label as its display name.
 */
package com.zendeno.frontend.settings;

import com.zendeno.core.charts.TelemetryType;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings.views.ChartViewSettings;

public class TelemetrySettings extends SettingsViewBase<SessionWindow> {

    private static final String settingsKey = "zendeno.views.telemetry.settings";

    public TelemetrySettings(SessionWindow frontend, TelemetryType settingsId) {
        super(frontend, settingsId);
        initialize();
    }

    /**
     * For the chart stored under the telemetry's config key, see TelemetryType.getConfigKey.
     */
    public TelemetrySettings(SessionWindow frontend, String configKey) {
        this(frontend, forConfigKey(configKey));
    }

    /**
     * Linear search over every TelemetryType value, comparing each type's config key with equals;
     * the first match wins, and a key that matches none throws IllegalArgumentException.
     */
    static TelemetryType forConfigKey(String configKey) {
        for (TelemetryType type : TelemetryType.values()) {
            if (type.getConfigKey().equals(configKey)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown telemetry config key " + configKey);
    }

    @Override
    protected String getSettingsKey() {
        return settingsKey;
    }

    @Override
    protected ChartViewSettings getChartSettings() {
        // Looked up per call from the session using the current telemetry type, so it always
        // follows the type this dialog was built for.
        return getFrontend().getSession().getTelemetrySettings(getTelemetryType());
    }

    @Override
    protected String getDisplayName() {
        return getTelemetryType().getLabel();
    }

}
