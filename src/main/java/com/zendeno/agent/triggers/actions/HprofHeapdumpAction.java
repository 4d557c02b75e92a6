/*
 * Writes an HPROF heap dump through the platform MBean server, naming the file with
 * SnapshotFileNames, and prints a warning and returns false when this is not possible.
 */
package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.triggers.config.ConfigElement;

import java.io.File;
import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class HprofHeapdumpAction extends TriggerAction {

	private String fileName;
	private boolean fullGc;
	private boolean number;
	
	private static final String HPROF_SUFFIX = ".hprof";

	public HprofHeapdumpAction(ConfigElement actionElement) {
		fileName = actionElement.getString("file");
		fullGc = actionElement.getBooleanOrDefault("fullGc", 
			Boolean.TRUE.toString(), Boolean.FALSE.toString(), false);
		number = actionElement.getBooleanOrDefault("number", 
			Boolean.TRUE.toString(), Boolean.FALSE.toString(), false);
		
	}

	public void execute() {
	    dumpHeap(fileName, fullGc, number);
	}

    public static boolean dumpHeap(String fileName, 
								 boolean fullGc, boolean number) {
        try {
            // Compares version strings lexicographically: "1.4.2" sorts before "1.5", so such a VM
            // skips the attempt and goes straight to the generic warning.
            if (System.getProperty("java.version").compareTo("1.5") >= 0) {
                fileName = SnapshotFileNames.uniqueFileName(fileName, 
					HPROF_SUFFIX, number);
                writeHeapDump(fileName, fullGc);
                return true;
            }
        } catch (Exception e) {
            if (System.getProperty("java.version").compareTo("1.6") >= 0 &&
                System.getProperty("java.vm.vendor").startsWith("Sun")) {
                System.err.println("ZendeNo> Error saving HPROF snapshot:");
                e.printStackTrace();
                return false;
            }
        }
        System.err.println("ZendeNo> ************************************************");
        System.err.println("ZendeNo> WARNING: Could not save HPROF snapshot. ");
        System.err.println("ZendeNo> Only available on Java 6 VMs from Sun.");
        System.err.println("ZendeNo> ************************************************");
        return false;
    }

    // writes the dump through the HotSpot diagnostic MBean
    private static void writeHeapDump(String fileName, boolean fullGc) 
    	throws Exception {
        MBeanServer beanServer = ManagementFactory.getPlatformMBeanServer();
        ObjectName diagName = 
        	new ObjectName("com.sun.management:type=HotSpotDiagnostic");
        File file = new File(fileName);
		// Removes an existing file first, because the diagnostic dumpHeap operation will not
		// overwrite an existing file.
		file.delete();
	    System.err.println("ZendeNo> Saving HPROF snapshot '" 
							+ fileName + "' ... ");
        // The signature array must match the operation's (String, boolean) parameters; fullGc is
        // boxed to fill the boolean slot.
        beanServer.invoke(diagName, "dumpHeap", 
        	new Object[]{fileName, fullGc},
	        new String[]{String.class.getName(), Boolean.TYPE.getName()});
        System.err.println("ZendeNo> Done.");
    }

}
