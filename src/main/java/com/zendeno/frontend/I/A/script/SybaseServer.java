/*
 * Integration for a server configured by a properties-style file. It edits that file in place and
 * writes a copy of the start script with an environment block. validateScript takes the file from
 * the selection panel and replaces the bootclasspath and JVM options lines with the agent jar path
 * and profiling options. It writes the file back only when both replacements succeed.
 */
package com.zendeno.frontend.I.A.script;

import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class SybaseServer
        extends ScriptedServerPage {
    public SybaseServer(String name) {
        super(name);
    }

    @Override
    protected File getOutputFile(File file) {
        // Returning the input unchanged keeps the output equal to the selected file, so the
        // preview describes in-place modification.
        return file;
    }

    @Override
    public void init(Wizard wizard) {
        super.init(wizard);
        children = (new WizardScreen[]{remoteSettings, installLocation, filterStartupSetting(scriptSettings), serverOptionsPanel, startScriptLocator, filterOfflineSetting(remotePort), styles, processSettings});
    }

    @Override
    protected String getScriptFileName() {
        return (new StringBuilder()).append("serverstart.").append(platform.isWindows() ? "bat" : "sh").toString();
    }

    @Override
    protected boolean shouldCreateScript() {
        List list = readFileLines(startScriptFile);
        if (list == null) return false;
        // All inserts use index 1, so the block lands after the script's first line in the order
        // header, environment lines, end marker.
        list.addAll(1, getEndMarkerLines(null));
        list.addAll(1, buildEnvLines(platform.getEnvPrefix(), getServerHome(), platform.getLineSeparator()));
        list.addAll(1, getAddedLinesHeader(null));
        return writeConfig(list, createdScriptFile);
    }

    @Override
    protected boolean validateScript() {
        configFile2 = serverOptionsPanel.getFile();
        outputConfigFile = configFile2;
        LinkedList lines = readFileLines(configFile2);
        if (lines == null) return false;
        // The && short-circuits: if the bootclasspath replacement returns false, the options
        // replacement is not attempted and the error below is shown.
        boolean patched = replaceFileLines(lines, "com.sybase.jaguar.server.jvm.bootclasspath=", quoteForRegex((new StringBuilder()).append("com.sybase.jaguar.server.jvm.bootclasspath=").append(getAgentJarPath()).append(platform.getLineSeparator()).toString()), false) && replaceFileLines(lines, "com.sybase.jaguar.server.jvm.options=", quoteForRegex((new StringBuilder()).append("com.sybase.jaguar.server.jvm.options=").append(stripUnsupportedOptions(buildProfilingOptions())).toString()), false);
        if (patched) return writeConfig(lines, configFile2);
        showInvalidScriptError(configFile2);
        return false;
    }

    @Override
    protected String getRunCommand() {
        return createdScriptFile.getPath();
    }

    @Override
    protected String getLaunchArgs() {
        return null;
    }

    @Override
    public String[] getFilePatterns() {
        return (new String[]{"props"});
    }

    @Override
    public String getConfigFileName() {
        return "Jaguar.props";
    }

    private String stripUnsupportedOptions(String options) {
        // Only "-Xint " and "-classic " followed by a space are removed, so either option at the
        // very end of the string stays.
        return options.replaceAll("-Xint ", "").replaceAll("-classic ", "");
    }

    @Override
    protected String getStartCommandLabel() {
        return "server configuration";
    }
}
