/*
 * Loads a native library, trying three places in order: each directory in a path-separated list,
 * then the system library path, then the platform subdirectory of the agent directory. The first
 * successful load ends the search.
 */
package com.zendeno.agent;

import java.io.File;
import java.util.StringTokenizer;

public class NativeLibraryLoader {
    public static final String libraryName = "zendeno";
    public static final String jvmtiLibraryName = "jprofilerti";

    public static void loadNativeLibrary(String name, String propertyName) {
        String fileName = AgentLocator.getNativeLibraryFileName(name);
        // propertyName is itself split into directories with the platform path separator. An empty
        // string gives no tokens, so the loop body never runs and neither fallback is tried.
        StringTokenizer libPath = new StringTokenizer(propertyName, File.pathSeparator);
        while (libPath.hasMoreTokens()) {
            try {
                String path = libPath.nextToken() + File.separator + fileName;
                System.load(new File(path).getAbsolutePath());
                break;
            } catch (UnsatisfiedLinkError e) {
                // after the last path entry fall back to the system path, then to the agent directory
                if (!libPath.hasMoreTokens()) {
                    try {
                        System.loadLibrary(name);
                    } catch (UnsatisfiedLinkError err) {
                        try {
                            File agentDir = AgentLocator.getAgentDirectory();
                            // With no agent directory nothing more is loaded and no error is
                            // thrown. The error below is thrown only when loading from the agent
                            // directory itself fails.
                            if (agentDir != null) {
                                String path = agentDir + File.separator + AgentLocator.getPlatformName() + File.separator + fileName;
                                System.load(new File(path).getAbsolutePath());
                            }
                        } catch (UnsatisfiedLinkError err1) {
                            throw new UnsatisfiedLinkError("Could not find " + fileName + " in the native library path.");
                        }
                    }
                }
            }
        }
    }
}
