package com.zendeno.frontend.settings;

import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings.views.CallTreeConfig;

/**
 * Settings dialog for the Hot Spots view.
 */
public class HotSpotSettings extends CallTreeViewSettings {

    /**
     * Help key passed to the help system when the dialog is laid out.
     */
    private static final String SETTINGS_KEY = "zendeno.views.cpu.hotspots.settings";

    public HotSpotSettings(SessionWindow frontend) {
        super(frontend);
    }

    @Override
    protected String getSettingsKey() {
        return SETTINGS_KEY;
    }

    @Override
    protected CallTreeConfig getSettingsData() {
        return getFrontend().getConfigs().getHotSpotConfig();
    }

    @Override
    protected void layoutDialog() {
            super.layoutDialog();
            setTitle("Hot Spot View Settings");
        }

    /**
     * A hot spot's time is its inherent time and its backtraces are not cut at a threshold, so the
     * base dialog leaves out those options.
     */
    @Override
    protected boolean showsInherentTime() {
            return false;
        }

    @Override
    protected boolean showsThreshold() {
            return false;
        }
}
