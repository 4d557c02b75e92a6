package com.zendeno.frontend.settings;

import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings.views.CallTreeConfig;

/**
 * Settings dialog for the Hot Spots view.
 */
public class HotSpotSettings extends CallTreeSettingsBase {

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
    protected CallTreeConfig getViewConfig() {
        return getFrontend().getConfigs().getHotSpotConfig();
    }

    @Override
    protected void layoutDialog() {
            super.layoutDialog();
            setTitle("Hot Spot View Settings");
        }

    /**
     * Hot spots report neither self nor total time, so the base dialog leaves out those options.
     */
    @Override
    protected boolean showsSelfTime() {
            return false;
        }

    @Override
    protected boolean showsTotalTime() {
            return false;
        }
}
