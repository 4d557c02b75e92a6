/*
 * Supplies the recorded objects settings key and dialog title to ExportAction, whose constructor
 * already calls initialize().
 */
package com.zendeno.frontend.settings;

import com.zendeno.frontend.SessionWindow;

public class RecordedObjectsTableFilter extends ExportAction {

    private static final String settingsKey =
            "zendeno.views.memory.recordedObjects.settings";

    public RecordedObjectsTableFilter(SessionWindow frontend) {
        super(frontend);
    }

    @Override
    protected String getSettingsKey() {
        return settingsKey;
    }

    @Override
    protected String getDialogTitle() {
        return "Recorded Objects View Settings";
    }
    
}
