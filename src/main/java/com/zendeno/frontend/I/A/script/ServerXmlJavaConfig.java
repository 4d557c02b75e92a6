/*
 * Configuration-file wizard for a server.xml whose JAVA element is a direct child of the root. It
 * uses upper-case PROFILER and JVMOPTIONS names, sets no name attribute and keeps the
 * nativelibrarypath attribute. It places the profiler element after the last existing property or
 * option entry. Start and stop scripts are taken from the config file's grandparent directory.
 */
package com.zendeno.frontend.I.A.script;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jdom.Element;

public class ServerXmlJavaConfig extends ConfigFileServer {
    private static final String JAVA_TAG = "JAVA";
    private static final String PROFILER_TAG2 = "PROFILER";
    private static final String JVM_OPTIONS_TAG2 = "JVMOPTIONS";
    private static final String NATIVE_LIBRARY_TAG = "nativelibrarypath";

    public ServerXmlJavaConfig(String name, String vendor, String version) {
        super(name, vendor, version);
    }

    @Override
    public String[] getFilePatterns() {
        return new String[]{"server.xml"};
    }

    @Override
    public String getConfigFileName() {
        return "server.xml";
    }

    @Override
    protected Element getConfigElement() {
        // Null when the root has no JAVA child, which makes writeProfilerConfig report an error.
        return configRoot.getChild(getJavaElementName());
    }

    @Override
    protected boolean usesSingleEntry() {
        return false;
    }

    @Override
    protected String getProfilerElementName() {
        return PROFILER_TAG2;
    }

    @Override
    protected String getOptionElementName() {
        return JVM_OPTIONS_TAG2;
    }

    @Override
    protected String getNativeLibraryElementName() {
        return NATIVE_LIBRARY_TAG;
    }

    @Override
    protected boolean needsServerName() {
        return false;
    }

    @Override
    protected String getJavaElementName() {
        return JAVA_TAG;
    }

    @Override
    protected String getStartCommand(String action) {
        // With the config at /srv/inst/config/server.xml, start gives /srv/inst/startsvr.bat on
        // Windows or /srv/inst/startsvr elsewhere, and stop gives stopsvr the same way; the path
        // is quoted and canonical.
        File startupDir = configFile2.getParentFile().getParentFile();
        File script = new File(startupDir, action + "svr" + (platform.isWindows() ? ".bat" : ""));
        try {
            return "\"" + script.getCanonicalPath() + "\"";
        } catch (IOException ignored) {
        }
        // Reached only when the canonical path cannot be resolved; the session then gets no
        // command for that action.
        return null;
    }

    // the profiler element goes after the last PROPERTY or JVMOPTIONS entry
    @Override
    protected int findInsertIndex(List existingOptions) {
        // For children [PROPERTY, JVMOPTIONS, X] this returns 2; an existing PROFILER returns its
        // own index; with neither present it returns 0.
        int result = 0;
        int index = 0;
        for (Object entry : existingOptions) {
            Element option = (Element) entry;
            String tag = option.getName();
            if (tag.equals(getProfilerElementName())) {
                return index;
            }
            if (tag.equals("PROPERTY") || tag.equals(JVM_OPTIONS_TAG2)) {
                result = index + 1;
            }
            index++;
        }
        return result;
    }
}
