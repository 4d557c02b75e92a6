/* Stands in for the installer runtime's UpdateSchedule (the maker's installer, not to be used): how often to look for updates. */
package com.install4j.api.update;

public final class UpdateSchedule {
    public static final UpdateSchedule DAILY = new UpdateSchedule("daily", "Daily");
    public static final UpdateSchedule WEEKLY = new UpdateSchedule("weekly", "Weekly");
    public static final UpdateSchedule MONTHLY = new UpdateSchedule("monthly", "Monthly");
    public static final UpdateSchedule NEVER = new UpdateSchedule("never", "Never");
    public static final UpdateSchedule[] ALL_VALUES = {DAILY, WEEKLY, MONTHLY, NEVER};

    private final String id;
    private final String description;

    private UpdateSchedule(String id, String description) {
        this.id = id;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public static UpdateSchedule getById(String id) {
        for (UpdateSchedule schedule : ALL_VALUES) {
            if (schedule.id.equals(id)) return schedule;
        }
        return null;
    }

    public String toString() {
        return description;
    }
}
