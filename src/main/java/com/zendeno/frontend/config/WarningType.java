/*
 * Lists the warnings and questions that can be shown, each with a key and a description.
 * WarningConfig uses the key as the name of the saved enabled flag and the description as its
 * display text, so the keys must stay distinct.
 */
package com.zendeno.frontend.config;

public enum WarningType {
    FROZEN_WARNING("frozenWarning", "Message when freezing views"),
    SESSION_OPEN_WARNING("sessionOpenWarning", "Warning when modifying profiling settings while the session is active"),
    APPLY_PROFILING_SETTINGS_QUESTION("applyProfilingSettingsQuestion", "Question on whether to apply modified profiling settings for an active session"),
    EMPTY_CLASSPATH_WARNING("emptyClassPathWarning", "Warning for empty class path"),
    PARSE_PATH_WARNING("parsePathWarning", "Question when parsing a class path from the clipboard"),
    VM_EXIT_WARNING("vmExitWarning", "Warning when the profiled JVM exits"),
    VM_CRASH_WARNING("vmCrashWarning", "Warning when the profiled JVM crashes"),
    RECORD_MEMORY_WARNING("recordMemoryWarning", "Message when recording allocations"),
    CONFIG_SYNC_WARNING("configSyncWarning", "Warning that config file synchronization is only necessary for older JVMs"),
    CONFIG_SYNC_MESSAGE("configSyncMessage", "Message when the config file was synchronized to a remote location"),
    CALL_TRACER_WARNING("callTracerWarning", "Message when starting call tracing"),
    RECORDED_OBJECTS_COMPARISON_WARNING("recordedObjectsComparisonWarning", "Warning when creating an allocation comparison from an \"all objects\" comparison"),
    HEAPWALKER_OBJECTS_COMPARISON_WARNING("heapwalkerObjectsComparisonWarning", "Warning when creating an allocation comparison from a \"heap snapshots objects\" comparison"),
    /**
     * From here on some keys drop the Warning suffix, for example closeSession for
     * CLOSE_SESSION_WARNING, so a key cannot be derived from the constant name.
     */
    CLOSE_SESSION_WARNING("closeSession", "Question when closing a live session"),
    EXIT_APPLICATION_WARNING("exitApplication", "Question when exiting ZendeNo"),
    CLOSE_SNAPSHOT_WARNING("closeSnapshot", "Question when closing a snapshot"),
    CLOSE_COMPARISONS("closeComparisons", "Question when closing a snapshot comparison window"),
    HIDE_NODE("hideNode", "Confirmation when hiding a node"),
    HPROF_COMPARISON("hprofComparison", "Show information about available comparisons when comparing HPROF heap dumps"),
    DYNAMIC_INSTRUMENTATION_WARNING("dynamicInstrumentationWarning", "Warn about inaccuracies in short-running methods when using dynamic instrumentation"),
    /**
     * The key is nodesOfInterestMessage, plural, while the constant name is singular; lookups and
     * saved settings go by the key.
     */
    NODE_OF_INTEREST_MESSAGE("nodesOfInterestMessage", "Inform that not all monitor events of interest will contain marked nodes of interest");

    /**
     * Set once in the constructor and read through getKey and getDescription.
     */
    private String key;
    private String description;

    WarningType(String key, String description) {
        this.key = key;
        this.description = description;
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the key, not the description, so FROZEN_WARNING prints as frozenWarning, while
     * WarningConfig.toString shows the description text.
     */
    @Override
    public String toString() {
        return key;
    }
}
