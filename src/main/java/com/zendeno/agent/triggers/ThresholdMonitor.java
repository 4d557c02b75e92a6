/*
 * Holds static lists of CPU and heap threshold triggers and feeds each sample to them. create
 * picks the list by the settings node type. sample takes one timestamp for the round, then passes
 * the CPU value to every CPU trigger and the heap value to every heap trigger. When a value is -1,
 * it instead prints a warning once per kind, but only if a trigger of that kind exists. The
 * warning flags are static and never reset.
 */
package com.zendeno.agent.triggers;

import com.zendeno.agent.triggers.settings.Settings;

import java.util.List;
import java.util.Vector;

/**
 * This class manages all threshold triggers defined for this agent.
 */
public class ThresholdMonitor {
    private static Vector cpuTriggers = new Vector();
    private static Vector heapTriggers = new Vector();
    
    private static boolean cpuWarned = false;
    private static boolean heapWarned = false;

    /**
     * Create a new threshold trigger.
     * @param s GS node describing the trigger.
     * @param actions threshold trigger actions.
     * @return a ThresholdTrigger instance, or null for other node types.
     */
    public static ThresholdTrigger create(Settings s, List actions) {
        String nodeType = s.getType();

        ThresholdTrigger trigger;
        // Only the two threshold node types produce a trigger. Any other type yields null and is
        // registered in neither list, so callers must check the result.
        if (nodeType.equals(TriggerKeys.CPU_THRESHOLD)) {
            trigger = new ThresholdTrigger(s, actions);
            cpuTriggers.add(trigger);
        } else if (nodeType.equals(TriggerKeys.HEAP_THRESHOLD)) {
            trigger = new ThresholdTrigger(s, actions);
            heapTriggers.add(trigger);
        } else {
            trigger = null;
        }
        return trigger;
    }

    /**
     * Perform sampling of the threshold values.
     * @param heapValue sampled heap value, -1 if not available.
     * @param cpuValue sampled CPU value, -1 if not available.
     */
    public static void sample(int heapValue, int cpuValue) {
        // Taken once before both loops so every trigger in this round compares against the same
        // time when checking its minimum durations.
        long now = System.currentTimeMillis();

        if (cpuValue == -1) {
            // If no CPU trigger is registered yet, the flag stays false. A later -1 sample
            // arriving after a CPU trigger has been added can then still print the warning.
            if (!cpuWarned && cpuTriggers.size() > 0) {
                cpuWarned = true;
                System.err.println("ZendeNo> **********************************************************");
                // The short notice is printed for a matching vendor at version "1.5" or above;
                // other VMs get the hint about supported versions.
                if (System.getProperty("java.vendor").startsWith("Sun") &&
                        System.getProperty("java.version").compareTo("1.5") >= 0) {
                    System.err.println("ZendeNo> WARNING: CPU threshold triggers are not available.");
                } else {
                    System.err.println("ZendeNo> WARNING: CPU threshold triggers are only available on");
                    System.err.println("ZendeNo> Java 5 VMs or better from Sun.");
                }
                System.err.println("ZendeNo> **********************************************************");
            }
        } else {
            for (int i = 0; i < cpuTriggers.size(); i++) {
                ((ThresholdTrigger) cpuTriggers.get(i)).sample(cpuValue, now);
            }
        }

        if (heapValue == -1) {
            if (!heapWarned && heapTriggers.size() > 0) {
                heapWarned = true;
                System.err.println("ZendeNo> **********************************************************");
                if (System.getProperty("java.version").compareTo("1.4") >= 0) {
                    System.err.println("ZendeNo> WARNING: Heap threshold triggers are not available.");
                } else {
                    System.err.println("ZendeNo> WARNING: Heap threshold triggers are only available on");
                    System.err.println("ZendeNo> Java 1.4 VMs or better.");
                }
                System.err.println("ZendeNo> **********************************************************");
            }
        } else {
            for (int i = 0; i < heapTriggers.size(); i++) {
                ((ThresholdTrigger) heapTriggers.get(i)).sample(heapValue, now);
            }
        }
    }
}
