/*
 * Exposes a static API that forwards profiling control calls to the agent controller. These cover
 * CPU, call tracing, method statistics, monitor, allocation, thread and VM telemetry recording,
 * plus bookmarks, thread and heap dumps, and snapshots. Trigger switches go to TriggerManager.
 * Some forwarding methods are synchronized on the class object, so no two of those run at once.
 * The method statistics, monitor, thread profiling and telemetry calls are not synchronized. The
 * two resolver registration methods hand user callbacks to the JMS and servlet interceptors, and
 * only print a message if those classes cannot be linked.
 */
package com.zendeno.api.agent;

import com.zendeno.agent.JmsInterceptor;
import com.zendeno.agent.ServletInterceptor;
import com.zendeno.agent.triggers.TriggerManager;

import java.awt.Color;
import java.io.File;

/**
 * Static facade over com.zendeno.agent.Controller; the private constructor keeps it from being
 * instantiated.
 */
public class Controller {
    
    /**
     * Callback installed in JmsInterceptor by registerJMSResolver; it turns the message object it
     * is given into a descriptive string.
     */
    public interface JMSResolver {
        String getMessageDescription(Object message);
    }

    /**
     * Callback installed in ServletInterceptor by registerHTTPRequestResolver; it receives a URL
     * and its query string and returns the string to use for that request.
     */
    public interface HTTPRequestResolver {
        String getSignificantPart(String url, String query);
    }

    /**
     * Printed to standard error by the two resolver registration methods when linking the
     * interceptor classes fails.
     */
    private static final String ERROR_MESSAGE = "ZendeNo> Native library not found. Ignoring controller call.";

    public static synchronized void startCPURecording(boolean includeWaiting) {
        com.zendeno.agent.Controller.startCPURecording(includeWaiting);
    }

    public static synchronized void stopCPURecording() {
        com.zendeno.agent.Controller.stopCPURecording();
    }

    public static synchronized void startCallTracer(int maximumTreeDepth, boolean recordMethodParameters, boolean recordReturnValues) {
        com.zendeno.agent.Controller.startCallTracer(maximumTreeDepth, recordMethodParameters, recordReturnValues);
    }

    public static synchronized void stopCallTracer() {
        com.zendeno.agent.Controller.stopCallTracer();
    }

    public static void startMethodStatsRecording() {
        com.zendeno.agent.Controller.startMethodStatsRecording();
    }

    public static void stopMethodStatsRecording() {
        com.zendeno.agent.Controller.stopMethodStatsRecording();
    }

    public static void startMonitorRecording() {
        com.zendeno.agent.Controller.startMonitorRecording();
    }

    public static void startMonitorRecording(int contentionThreshold, int waitThreshold) {
        com.zendeno.agent.Controller.startMonitorRecording(contentionThreshold, waitThreshold);
    }

    public static void stopMonitorRecording() {
        com.zendeno.agent.Controller.stopMonitorRecording();
    }

    public static synchronized void startAllocRecording(boolean recordStackTraces) {
        com.zendeno.agent.Controller.startAllocRecording(recordStackTraces);
    }

    public static synchronized void stopAllocRecording() {
        com.zendeno.agent.Controller.stopAllocRecording();
    }

    public static synchronized void addBookmark(String name) {
        com.zendeno.agent.Controller.addBookmark(name);
    }

    public static synchronized void addBookmark(String name, Color color, boolean highlight) {
        com.zendeno.agent.Controller.addBookmark(name, color, highlight);
    }

    public static synchronized void triggerThreadDump() {
        com.zendeno.agent.Controller.triggerThreadDump();
    }

    /**
     * Uses object references on, no reference scan for call stack data, JVM internals excluded and
     * a forced GC pass, passing these as (true, false, true, true) to the four-argument form; the
     * nested synchronized call succeeds because the class lock is reentrant.
     */
    public static synchronized void triggerHeapDump() {
        triggerHeapDump(true, false, true, true);
    }

    /**
     * Same as the four-argument form with forcePassGC fixed to true.
     */
    public static synchronized void triggerHeapDump(boolean includeObjectReferences, boolean scanReferencesForCallStackData, boolean excludeJvmInternals) {
        triggerHeapDump(includeObjectReferences, scanReferencesForCallStackData, excludeJvmInternals, true);
    }

    public static synchronized void triggerHeapDump(boolean includeObjectReferences, boolean scanReferencesForCallStackData, boolean excludeJvmInternals, boolean forcePassGC) {
        com.zendeno.agent.Controller.triggerHeapDump(includeObjectReferences, scanReferencesForCallStackData, excludeJvmInternals, forcePassGC);
    }

    public static synchronized void saveSnapshot(File directory) {
        com.zendeno.agent.Controller.saveSnapshot(directory);
    }

    public static void registerJMSResolver(JMSResolver resolver) {
        try {
            // If JmsInterceptor or its native code cannot be linked, the UnsatisfiedLinkError or
            // NoClassDefFoundError is caught and reported, so the caller carries on without a
            // resolver instead of failing.
            JmsInterceptor.setMessageResolver(resolver);
        } catch (UnsatisfiedLinkError | NoClassDefFoundError ignore) {
            System.err.println(ERROR_MESSAGE);
        }
    }

    public static void registerHTTPRequestResolver(HTTPRequestResolver resolver) {
        try {
            // Same linking failures as in registerJMSResolver are caught here and only reported.
            ServletInterceptor.setRequestResolver(resolver);
        } catch (UnsatisfiedLinkError | NoClassDefFoundError ignore) {
            System.err.println(ERROR_MESSAGE);
        }
    }

    public static void startThreadProfiling() {
        com.zendeno.agent.Controller.startThreadProfiling();
    }

    public static void stopThreadProfiling() {
        com.zendeno.agent.Controller.stopThreadProfiling();
    }

    public static void startVMTelemetryRecording() {
        com.zendeno.agent.Controller.startVMTelemetryRecording();
    }

    public static void stopVMTelemetryRecording() {
        com.zendeno.agent.Controller.stopVMTelemetryRecording();
    }

    public static void saveSnapshotOnExit(File directory) {
        com.zendeno.agent.Controller.saveSnapshotOnExit(directory);
    }

    public static void enableTriggerGroup(boolean enable, String groupName) throws IllegalArgumentException {
        TriggerManager.setGroupEnabled(enable, groupName);
    }

    /**
     * Switches every trigger at once through the global TriggerManager flag; enableTriggerGroup
     * switches a single named group instead.
     */
    public static void enableTriggers(boolean enable) {
        TriggerManager.globalEnabled = enable;
    }

    private Controller() {
    }

}
