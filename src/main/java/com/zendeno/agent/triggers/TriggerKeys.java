/*
 * Names of settings nodes and attributes that trigger code passes to Settings lookups or compares
 * node types and values against. Some names share a value: both CLASS_NAME and TARGET_CLASS_NAME
 * are "className", and both dashed styles are "dashed", as are the two "file" keys.
 */
package com.zendeno.agent.triggers;

/**
 * This interface defines the names of all settings nodes and attributes used by triggers.
 */
public interface TriggerKeys {
    String SESSIONS = "sessions";
    String SESSION = "session";
    String TRIGGERS = "triggers";
    /**
     * TriggerLog.configure compares LOG_TARGET with these: "file" opens the LOG_FILE path,
     * "stderr" switches to standard error, and anything else keeps the standard-output writer.
     */
    String LOG_TARGET_FILE = "file";
    String LOG_TARGET_STDERR = "stderr";
    String LOG_TARGET_STDOUT = "stdout";
    String LOG_TARGET = "logTarget";
    String LOG_FILE = "logFile";
    String ACTIONS = "actions";

    /**
     * Read in Trigger's constructor through getBooleanSetting. Only the exact string "true"
     * enables a trigger.
     */
    String ENABLED = "enabled";
    String USE_GROUP_ID = "useGroupId";
    String GROUP_ID = "groupId";

    /**
     * ThresholdMonitor.create matches node types against these two; any other type gets no
     * threshold trigger.
     */
    String CPU_THRESHOLD = "cpuThreshold";    
    String HEAP_THRESHOLD = "heapThreshold";
    String METHOD_INVOCATION = "methodInvocation";
    /**
     * Parsed by MethodInterceptor.register. When true, ActionInterceptor counts per-thread call
     * depth so only the outermost call of a recursive chain runs the actions.
     */
    String IGNORE_RECURSIVE_CALLS = "ignoreRecursiveCalls";
    String METHODS = "methods";
    String METHOD = "method";
    String OOM = "oom";
    String JVM_START = "jvmStart";
    String JVM_STOP = "jvmStop";

    /**
     * The sampled value is compared against THRESHOLD with greater-or-equal. Each time value and
     * unit pair is converted to milliseconds, and when USE_BELOW_TIME is not "true" the below time
     * simply equals the minimum time.
     */
    String THRESHOLD = "threshold";
    String MINIMUM_TIME = "minimumTime";
    String MINIMUM_TIME_UNIT = "minimumTimeUnit";
    String USE_BELOW_TIME = "useBelowTime";
    String MINIMUM_BELOW_TIME = "minimumBelowTime";
    String MINIMUM_BELOW_TIME_UNIT = "minimumBelowTimeUnit";
    String INHIBIT_DUPLICATE_TIME = "inhibitDuplicateTime";
    String INHIBIT_DUPLICATE_TIME_UNIT = "inhibitDuplicateTimeUnit";

    String TIMER = "timer";
    String OFFSET_TIME = "offsetTime";
    String OFFSET_TIME_UNIT = "offsetTimeUnit";
    String INTERVAL_TIME = "intervalTime";
    String INTERVAL_TIME_UNIT = "intervalTimeUnit";
    /**
     * TimerThread compares TYPE only against UNLIMITED; any other value, such as LIMITED, bounds
     * the runs by COUNT.
     */
    String TYPE = "type";
    String COUNT = "count";
    String LIMITED = "limited";
    String UNLIMITED = "unlimited";

    String HOUR_UNIT = "h";
    String MINUTES_UNIT = "m";
    String SECONDS_UNIT = "s";

    /**
     * MethodKey reads these from each method node, replacing dots in the class name with slashes
     * before the key is stored.
     */
    String CLASS_NAME = "className";
    String METHOD_NAME = "methodName";
    String SIGNATURE = "signature";

    String ADD_BOOKMARK = "addBookmark";
    String DESCRIPTION = "description";
    String USE_CUSTOM_COLOR = "useCustomColor";
    String CUSTOM_COLOR = "customColor";
    String DASHED_COLOR_STYLE = "dashed";

    String DASHED_STYLE = "dashed";
    String SOLID_STYLE = "solid";
    String NONE = "none";

    String HPROF_HEAPDUMP = "hprofHeapdump";
    String INVOKE_INTERCEPTOR = "invokeInterceptor";
    String TARGET_CLASS_NAME = "className";
    String OVERRIDE_THREAD_STATUS = "overrideThreadStatus";
    String THREAD_STATUS = "threadStatus";

    String PRINT_MESSAGE = "printMessage";
    String MESSAGE = "message";
    String PRINT_METHOD_INVOCATION = "printMethodInvocation";
    String PRINT_STACK_TRACE = "printStackTrace";

    String START_RECORDING = "startRecording";

    String RESET_DATA = "resetData";
    String STOP_RECORDING = "stopRecording";
    String TELEMETRY = "telemetry";
    String THREAD = "thread";
    String ALLOCATION = "allocation";
    String CPU = "cpu";
    String METHOD_STATS = "methodStats";
    String MONITORS = "monitors";
    String SAVE_SNAPSHOT = "saveSnapshot";
    String SNAPSHOT_FILE = "file";

    String NUMBER = "number";
    String SLEEP = "sleep";
    String TIME = "time";
    String TIME_UNIT = "timeUnit";
    String TRIGGER_HEAPDUMP = "triggerHeapdump";

    String FULL_GC = "fullGc";
    String ONLY_RECORDED_OBJECTS = "onlyRecordedObjects";
    String RECORD_PRIMITIVE_DATA = "recordPrimitiveData";
    String CALCULATE_RETAINED_SIZES = "calculateRetainedSizes";

    String TRIGGER_THREAD_DUMP = "triggerThreadDump";
    String WAIT_FOR_FINISH = "waitForFinish";

    String DESCRIPTION_TYPE = "descriptionType";
    String MANUAL_DESCRIPTION = "manualDescription";

    String START_CALL_TRACER = "startCallTracer";
    String CAP = "cap";
    String RECORD_FILTERED = "recordFiltered";
    String STOP_CALL_TRACER = "stopCallTracer";

    String START_MONITOR_RECORDING = "startMonitorRecording";
    String BLOCKING_THRESHOLD = "blockingThreshold";
    String WAITING_THRESHOLD = "waitingThreshold";
    String STOP_MONITOR_RECORDING = "stopMonitorRecording";

}
