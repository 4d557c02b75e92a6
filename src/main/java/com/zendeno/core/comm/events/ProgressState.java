/*
 * Names the stages of transferring and processing snapshots and heap dumps, each with a display
 * message. Most constants have no parent. The two fallback constants name INITIALIZING_HEAP_DUMP
 * as their parent, which marks them as variants of that stage whose message explains the slower
 * disk-based mode.
 */
package com.zendeno.core.comm.events;

public enum  ProgressState {
    TRANSFERING_SNAPSHOT("Transfering snapshot ..."),
    TRANSFERING_HEAP_DUMP("Transfering heap dump ..."),
    SCANNING_HEAP_DUMP("Scanning heap dump ..."),
    CREATING_OBJECT_MAP("Creating object map ..."),
    INITIALIZING_HEAP_DUMP("Initializing heap dump ..."),
    REMOVING_UNREFERENCED("Removing unreferenced and weakly referenced objects ..."),
    PURGING_INDEX("Purging index ..."),
    CALCULATING_RETAINED_SIZES("Calculating retained sizes ..."),
    STORING_DOMINATOR_TREE("Storing dominator tree ..."),
    /**
     * Must stay declared after INITIALIZING_HEAP_DUMP, because an enum constant's arguments cannot
     * refer to a constant declared later.
     */
    INITIALIZING_HEAP_DUMP_FALLBACK(INITIALIZING_HEAP_DUMP, "Not enough memory. Disk-based fallback mode is used. All operations will be slow."),
    INITIALIZING_HEAP_DUMP_FALLBACK_64(INITIALIZING_HEAP_DUMP, "Not enough memory. Disk-based fallback mode is used. Using a 64-bit JVM would make all operations faster."),
    CREATING_DATA_SET("Creating object set ..."),
    COLLECTING_DATA("Collecting data ..."),
    CALCULATING_RETAINED_SIZE("Calculating retained size ..."),
    CALCULATING_DEEP_SIZE("Calculating deep size ...");

    private ProgressState parent;
    private String message;

    private ProgressState(ProgressState parent, String message) {
        this.parent = parent;
        this.message = message;
    }

    private ProgressState(String message) {
        this.message = message;
    }

    /**
     * Returns null for every constant except the two fallback ones, whose parent is
     * INITIALIZING_HEAP_DUMP.
     */
    public ProgressState getParent() {
        return parent;
    }

    public String getMessage() {
        return message;
    }
}
