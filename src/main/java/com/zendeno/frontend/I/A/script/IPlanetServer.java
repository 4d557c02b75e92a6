/*
 * Wizard for a server whose Java settings live in the Windows registry under one instance name.
 * isEnabled reads the JavaArgs, LibPath and ClassPath values and reports an error if any is
 * missing. The values it stores are then used to build the start command and to extend the server
 * home.
 */
package com.zendeno.frontend.I.A.script;

import com.install4j.api.windows.RegistryRoot;
import com.install4j.api.windows.WinRegistry;
import com.zendeno.frontend.FrontendApplication;
import javax.swing.JOptionPane;

public class IPlanetServer extends StartScriptWizard {
    private static final String IPLANET_REGISTRY_PATH = "Software\\iPlanet\\Application Server\\";
    private static final String JAVA_SUBKEY = "\\Java";
    private String instanceName;
    private String javaArgs;
    private String libPath;
    private String classPath;

    public IPlanetServer(String name, String instanceName) {
        super(name);
        this.instanceName = instanceName;
    }

    @Override
    public boolean isEnabled() {
        String subKey = IPLANET_REGISTRY_PATH + instanceName + JAVA_SUBKEY;
        // The values are read on every call, and all three must exist; a missing one disables the
        // wizard with an error dialog.
        javaArgs = (String) WinRegistry.getValue(RegistryRoot.HKEY_LOCAL_MACHINE, subKey, "JavaArgs");
        libPath = (String) WinRegistry.getValue(RegistryRoot.HKEY_LOCAL_MACHINE, subKey, "LibPath");
        classPath = (String) WinRegistry.getValue(RegistryRoot.HKEY_LOCAL_MACHINE, subKey, "ClassPath");
        if (javaArgs == null || libPath == null || classPath == null) {
            FrontendApplication.showError(context, "No installation of " + getName() + " could be\n" +
                    "found in the registry.", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    @Override
    protected String getScriptBaseName() {
        return "start_ias_zendeno";
    }

    @Override
    protected String getExecutableName() {
        return "kjs.exe";
    }

    @Override
    protected String getServerHome() {
        // Joins the base server home and the registry LibPath with the platform's path separator;
        // libPath is only set once isEnabled has succeeded.
        return super.getServerHome() + platform.getPathSeparator() + libPath;
    }

    @Override
    protected String buildCommand() {
        // Builds java %JAVA_OPTS% <JavaArgs> -classpath <ClassPath> com.kivasoft.engine.Engine;
        // %JAVA_OPTS% is expanded by the Windows command shell when the script runs.
        StringBuffer buffer = new StringBuffer();

        buffer.append("java ");
        buffer.append("%");
        buffer.append("JAVA_OPTS");
        buffer.append("% ");

        buffer.append(javaArgs);
        buffer.append(" -classpath ").append(classPath);
        buffer.append(" com.kivasoft.engine.Engine");

        return buffer.toString();
    }
}
