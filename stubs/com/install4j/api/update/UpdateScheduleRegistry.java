/* Stands in for the installer runtime's UpdateScheduleRegistry (the maker's installer, not to be used): keeps the update schedule in the user's preferences. */
package com.install4j.api.update;

import java.util.prefs.Preferences;

public class UpdateScheduleRegistry {
    private static final String KEY = "updateSchedule";

    private UpdateScheduleRegistry() {
    }

    private static Preferences node() {
        return Preferences.userNodeForPackage(UpdateScheduleRegistry.class);
    }

    /** The stored schedule, or null when none was stored. */
    public static UpdateSchedule getUpdateSchedule() {
        return UpdateSchedule.getById(node().get(KEY, ""));
    }

    public static void setUpdateSchedule(UpdateSchedule schedule) {
        if (schedule == null) node().remove(KEY);
        else node().put(KEY, schedule.getId());
    }
}
