/*
 * Chart settings dialog for the session's default chart settings, reusing the ViewBase controls.
 */
package com.zendeno.frontend.settings;

import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings.views.ChartViewSettings;

public class DefaultSettings extends ViewBase<SessionWindow> {

    public DefaultSettings(SessionWindow frontend) {
        super(frontend);
        initialize();
    }

    @Override
    public String getSettingsKey() {
        return null;
    }

    @Override
    protected ChartViewSettings getChartSettings() {
        return getFrontend().getSession().getDefaultSettings();
    }

    @Override
    protected String getDisplayName() {
        return "";
    }

}
