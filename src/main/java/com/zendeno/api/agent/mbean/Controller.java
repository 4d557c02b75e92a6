package com.zendeno.api.agent.mbean;

import java.io.File;

/**
 * The agent's controller as an MBean, registered with the platform MBean server under
 * com.zendeno.api.agent.mbean:type=Controller. Each operation calls the static controller.
 */
public class Controller implements ControllerMBean {

    public void startCPURecording(boolean reset) {
        // The controller is named in full because this class has the same simple name.
        com.zendeno.api.agent.Controller.startCPURecording(reset);
    }

    public void stopCPURecording() {
        com.zendeno.api.agent.Controller.stopCPURecording();
    }

    public void startCallTracer(int maximumTreeDepth, boolean recordMethodParameters, boolean recordReturnValues) {
        // The arguments are passed on unchanged, in the same order.
        com.zendeno.api.agent.Controller.startCallTracer(maximumTreeDepth, recordMethodParameters, recordReturnValues);
    }

    public void stopCallTracer() {
        com.zendeno.api.agent.Controller.stopCallTracer();
    }

    public void startMethodStatsRecording() {
        com.zendeno.api.agent.Controller.startMethodStatsRecording();
    }

    public void stopMethodStatsRecording() {
        com.zendeno.api.agent.Controller.stopMethodStatsRecording();
    }

    public void startMonitorRecording() {
        com.zendeno.api.agent.Controller.startMonitorRecording();
    }

    public void startMonitorRecording(int contentionThreshold, int waitThreshold) {
        com.zendeno.api.agent.Controller.startMonitorRecording(contentionThreshold, waitThreshold);
    }

    public void stopMonitorRecording() {
        com.zendeno.api.agent.Controller.stopMonitorRecording();
    }

    public void startAllocRecording(boolean reset) {
        com.zendeno.api.agent.Controller.startAllocRecording(reset);
    }

    public void stopAllocRecording() {
        com.zendeno.api.agent.Controller.stopAllocRecording();
    }

    public void addBookmark(String name) {
        com.zendeno.api.agent.Controller.addBookmark(name);
    }

    public void triggerThreadDump() {
        com.zendeno.api.agent.Controller.triggerThreadDump();
    }

    public void triggerHeapDump() {
        com.zendeno.api.agent.Controller.triggerHeapDump();
    }

    public void triggerHeapDump(boolean includeObjectReferences, boolean scanReferencesForCallStackData, boolean excludeJvmInternals, boolean forcePassGC) {
        com.zendeno.api.agent.Controller.triggerHeapDump(includeObjectReferences, scanReferencesForCallStackData, excludeJvmInternals, forcePassGC);
    }

    public void saveSnapshot(String file) {
        // JMX clients pass the path as a String. A relative path resolves against the working
        // directory of the profiled VM, not the client's.
        com.zendeno.api.agent.Controller.saveSnapshot(new File(file));
    }

    public void saveSnapshotOnExit(String file) {
        // The path is resolved the same way as in saveSnapshot.
        com.zendeno.api.agent.Controller.saveSnapshotOnExit(new File(file));
    }

    public void startThreadProfiling() {
        com.zendeno.api.agent.Controller.startThreadProfiling();
    }

    public void stopThreadProfiling() {
        com.zendeno.api.agent.Controller.stopThreadProfiling();
    }

    public void startVMTelemetryRecording() {
        com.zendeno.api.agent.Controller.startVMTelemetryRecording();
    }

    public void stopVMTelemetryRecording() {
        com.zendeno.api.agent.Controller.stopVMTelemetryRecording();
    }

    public void enableTriggerGroup(boolean enable, String groupName) {
        // The enable flag comes first, as in the static controller.
        com.zendeno.api.agent.Controller.enableTriggerGroup(enable, groupName);
    }

    public void enableTriggers(boolean enable) {
        // This covers all triggers, not one group.
        com.zendeno.api.agent.Controller.enableTriggers(enable);
    }
}
