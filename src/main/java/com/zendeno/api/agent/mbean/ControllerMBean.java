package com.zendeno.api.agent.mbean;

/**
 * The operations of the agent that JMX clients can invoke.
 */
public interface ControllerMBean {

    /**
     * JMX requires the interface name to be the class name plus "MBean" for Controller to register
     * as a standard MBean. Renaming either one breaks that. Overloads are told apart by their
     * signatures.
     */
    void startCPURecording(boolean reset);

    void stopCPURecording();

    void startCallTracer(int maximumTreeDepth, boolean recordMethodParameters, boolean recordReturnValues);

    void stopCallTracer();

    void startMethodStatsRecording();

    void stopMethodStatsRecording();

    void startMonitorRecording();

    void startMonitorRecording(int contentionThreshold, int waitThreshold);

    void stopMonitorRecording();

    void startAllocRecording(boolean reset);

    void stopAllocRecording();

    void addBookmark(String name);

    void triggerThreadDump();

    void triggerHeapDump();

    void triggerHeapDump(boolean includeObjectReferences, boolean scanReferencesForCallStackData, boolean excludeJvmInternals, boolean forcePassGC);

    void saveSnapshot(String file);

    void saveSnapshotOnExit(String file);

    void startThreadProfiling();

    void stopThreadProfiling();

    void startVMTelemetryRecording();

    void stopVMTelemetryRecording();

    void enableTriggerGroup(boolean enable, String groupName);

    void enableTriggers(boolean enable);
}
