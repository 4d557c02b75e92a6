package com.zendeno.frontend.settings.views;

import com.zendeno.frontend.settings2.ConfigBase;

/**
 * Common base for view settings; the class name it reports can be overridden to tell instances
 * apart.
 */
public class SettingsBase extends ConfigBase {
    public String getClassName() {
        return getClass().getName();
    }

    /**
     * The key of change events for these settings, see ChartEvent.
     */
    public String getKey() {
        return getClassName();
    }

    public String getSessionKey() {
        return getClassName();
    }
}
