package com.zendeno.frontend.settings;

import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings.views.CallTreeConfig;

/**
 * Settings dialog for the Call Trees view.
 */
public class CallTreeSettings extends CallTreeViewSettings {

    /**
     * Help key passed to the help system when the dialog is laid out.
     */
    private static final String SETTINGS_KEY = "zendeno.views.cpu.invocation.settings";

    public CallTreeSettings(SessionWindow frontend) {
        super(frontend);
    }

    @Override
    protected String getSettingsKey() {
        return SETTINGS_KEY;
    }

    @Override
    protected void layoutDialog() {
        super.layoutDialog();
        setTitle("Call Tree View Settings");
    }

    @Override
    protected CallTreeConfig getSettingsData() {
        return getFrontend().getConfigs().getCallTreeConfig();
    }

    /**
     * Call trees show the inherent time of a call and hide calls below the threshold, so the base
     * dialog offers both options.
     */
    @Override
    protected boolean showsInherentTime() {
        return true;
    }

    @Override
    protected boolean showsThreshold() {
        return true;
    }
}
