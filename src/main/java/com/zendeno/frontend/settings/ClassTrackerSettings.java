/*
 * Class tracker chart settings dialog: it binds the session's class tracker chart settings to the
 * shared ViewBase controls, saves under its own settings key and takes its title from the display
 * name.
 */
package com.zendeno.frontend.settings;

import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings.views.ChartViewSettings;

public class ClassTrackerSettings extends ViewBase<SessionWindow> {

    private static final String settingsKey = "zendeno.views.memory.classTracker.settings";

    public ClassTrackerSettings(SessionWindow frontend) {
        super(frontend);
        initialize();
    }

    @Override
    protected ChartViewSettings getChartSettings() {
        return getFrontend().getSession().getClassTrackerSettings();
    }

    @Override
    protected String getDisplayName() {
        return "Class tracker";
    }

    @Override
    protected String getSettingsKey() {
        return settingsKey;
    }
}
