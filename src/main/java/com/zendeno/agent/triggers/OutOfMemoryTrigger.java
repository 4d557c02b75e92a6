/*
 * Turns the JVM option that writes a heap dump on OutOfMemoryError on or off each time the
 * trigger's enabled state is applied. applyEnabled passes the flag to applyOption, which calls the
 * HotSpot diagnostic MBean when the version string compares at or above "1.6". Otherwise it prints
 * a warning to standard error with command-line advice. The static warned flag keeps that warning
 * to one per JVM.
 */
package com.zendeno.agent.triggers;

import com.zendeno.agent.triggers.settings.Settings;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

/**
 * This class implements OOM triggers.
 */
public class OutOfMemoryTrigger extends Trigger {
    /**
     * Static, so it is shared by every OOM trigger: once the warning has been printed, later
     * failures return without output.
     */
    private static boolean warned = false;

    /**
     * Set the VM option HeapDumpOnOutOfMemoryError, this is only
     * possible with Java 6.
     */
    private static void applyOption(boolean enable) {
        String pinfo = System.getProperty("java.version");
        try {
            // This is a lexical string comparison: "1.6.0_20" passes, while "1.5.0_07" does not.
            // An exception from the MBean call is swallowed and falls through to the warning.
            if (pinfo.compareTo("1.6") >= 0) {
                setVmOption(enable);
                return;
            }
        } catch (Exception ignored) {
        }
        if (warned) {
            return;
        }
        System.err.println("ZendeNo> **********************************************************");
        System.err.println("ZendeNo> WARNING: Could not set the OutOfMemory trigger");
        System.err.println("ZendeNo> programmatically. This is only possible on Java 6 VMs or");
        System.err.println("ZendeNo> better from Sun.");
        // With a matching vendor, a version such as "1.5.0_09" starts with "1.5" and compares at
        // or above "1.5.0_07", so it gets the direct command-line hint. Other versions get the
        // list of minimum versions instead.
        if (System.getProperty("java.vendor").startsWith("Sun") && ((pinfo.startsWith("1.5") && pinfo.compareTo("1.5.0_07") >= 0) ||
                                                                   (pinfo.startsWith("1.4") && pinfo.compareTo("1.4.2_12") >= 0))) {
            System.err.println("ZendeNo> The trigger can be enabled with the command line option");
            System.err.println("ZendeNo> -XX:+HeapDumpOnOutOfMemoryError for this JVM.");
        } else {
            System.err.println("ZendeNo> On Sun Java 1.4.2_12 or better and Sun Java 5.0 update 7");
            System.err.println("ZendeNo> or better the trigger can be enabled with the command");
            System.err.println("ZendeNo> line option -XX:+HeapDumpOnOutOfMemoryError");
        }
        System.err.println("ZendeNo> **********************************************************");
        warned = true;
    }

    /**
     * Set the VM option HeapDumpOnOutOfMemoryError through the HotSpot diagnostic MBean.
     */
    private static void setVmOption(boolean enable) throws Exception {
        ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName("com.sun.management:type=HotSpotDiagnostic"),
                "setVMOption",
                new Object[] { "HeapDumpOnOutOfMemoryError", enable ? "true" : "false" },
                new String[] { "java.lang.String", "java.lang.String" });
    }

    /**
     * Create a new OOM trigger.
     * @param s GS node describing the trigger.
     */
    public OutOfMemoryTrigger(Settings s) {
        super(s);
    }

    protected void applyEnabled(boolean enabled) {
        applyOption(enabled);
    }
}
