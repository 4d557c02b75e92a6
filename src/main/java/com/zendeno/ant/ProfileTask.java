package com.zendeno.ant;

import com.zendeno.agent.AgentLocator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Main;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Execute;
import org.apache.tools.ant.taskdefs.Java;
import org.apache.tools.ant.types.Commandline;
import org.apache.tools.ant.types.Environment;
import org.apache.tools.ant.types.Path;

/**
 * The <i>profile</i> task that enables ZendeNo support for ANT builds.
 * <table border="1" cellpadding="3" cellspacing="0">
 * <tr>
 *   <td>Attribute</td>
 *   <td>Description</td>
 *   <td>Required</td>
 * </tr>
 *
 * <tr>
 *   <td valign="top">useJvmpiFor15</td>
 *   <td>If a 1.5 JRE is to be profiled, a switch determines if the VM's JVMPI interface is used. Default is false.</td>
 *   <td align="center" valign="top">No</td>
 * </tr>
 *
 * <tr>
 *   <td valign="top">useInterpreted</td>
 *   <td>If true, the profiled JVM is run in interpreted mode. Default is false.</td>
 *   <td align="center" valign="top">No</td>
 * </tr>
 *
 * <tr>
 *   <td valign="top">offline</td>
 *   <td>If true, the <tt>offline</tt> parameter for <tt>libjprofilerti</tt> is used.
 *       The <tt>sessionId</tt> parameter must also be supplied.</td>
 *   <td align="center" valign="top">No</td>
 * </tr>
 *
 * <tr>
 *   <td valign="top">nowait</td>
 *   <td>If true, the <tt>nowait</tt> parameter for <tt>libjprofilerti</tt> is used.
 *       The <tt>sessionId</tt> parameter must also be supplied.</td>
 *   <td align="center" valign="top">No</td>
 * </tr>
 *
 * <tr>
 *   <td valign="top">sessionId</td>
 *   <td>The session id passed to <tt>libjprofilerti</tt> in the form id=&lt;session ID&gt;. It must be
 *       supplied if <tt>offline</tt> or <tt>nowait</tt> is used.</td>
 *   <td align="center" valign="top">No.</td>
 * </tr>
 *
 * <tr>
 *   <td valign="top">port</td>
 *   <td>The <tt>port</tt> parameter specifies the port that the <tt>jprofilerti</tt> agent library listens
 *       to for incoming connections from the ZendeNo GUI.</td>
 *   <td align="center" valign="top">No</td>
 * </tr>
 *
 * <tr>
 *   <td valign="top">configFile</td>
 *   <td>The configuration file to use for <tt>-agentlib:jprofilerti</tt>.</td>
 *   <td align="center" valign="top">No</td>
 * </tr>
 *
 * </table>
 */
public class ProfileTask extends Java {
    /**
     * String that marks the arguments for the JVM.
     */
    private static final String VMARGS_MARKER = "VMARGS: ";

    /**
     * String that marks the library options for the <code>jprofilerti</code> native library, inside
     * the arguments for the JVM.
     */
    private static final String PARAM_MARKER = "${PARAM}";

    /**
     * A string that is used to check the ANT version. ANT versions prior to 1.6.3 are rejected.
     */
    private static final String VERSION_MARKER = "version ";

    /*
     * Wether the JVMPI interface is used to profile a 1.5 VM. Set to true if the <code>useJvmpiFor15</code> is
     * specified in the ANT script.
     */
    private boolean useJvmpiFor15;
    /*
     * Wether the JVM should be started in interpreted mode.
     * Set to true if the <code>useInterpreted</code> is
     * specified in the ANT script.
     */
    private boolean useInterpreted;
    /*
     * The config file passed in to the library.
     */
    private File configFile;
    /*
     * The offline flag passed in to the library.
     */
    private boolean offline;
    /*
     * The nowait flag passed in to the library.
     */
    private boolean nowait;
    /*
     * The sessionId flag passed in to the library.
     */
    private int sessionId;
    /*
     * The port option passed in to the library. A port of zero
     * indicates to use default.
     */
    private int port;
    /*
     * Holds the file <code>INSTALLDIR/bin/arguments[.exe]</code>.
     */
    private File profilingArgumentsExecutable;
    /*
     * Holds the file <code>INSTALLDIR/bin/</code> so that the <code>agent.jar</code>
     * file and other executables can be found there.
     */
    private File baseDir;

    /**
     * Constructor.
     */
    public ProfileTask() {
        super();
    }

    /**
     * Initializes this task.
     *
     * @throws BuildException in case of task specific errors.
     */
    @Override
    public void init() throws BuildException {
        super.init();
        String version = Main.getAntVersion();
        int pos = version.indexOf(VERSION_MARKER);
        if (pos > -1) {
            version = version.substring(pos + VERSION_MARKER.length()).trim();
        }
        if (version.startsWith("1.")) {
           if (version.charAt(3) < '\u0006'
            || version.startsWith("1.6.2")
            || version.startsWith("1.6.1")
            || version.startsWith("1.6.0")) {
                throw new BuildException("The profile task requires at least ant 1.6.3");
            }
        }
        baseDir = AgentLocator.getAgentDirectory();

        // if we are run in the IDE, the agent.jar will not be available
        // we can use the dist/bin directory as long as we are run from build.xml
        if (!AgentLocator.isInJar()) {
            baseDir = new File(baseDir.getParentFile().getParentFile(), "dist/bin");
        }

        if (AgentLocator.isWindows()) {
            profilingArgumentsExecutable = new File(baseDir, "arguments.exe");
        } else {
            profilingArgumentsExecutable = new File(baseDir, "arguments");
        }

        if (!profilingArgumentsExecutable.exists()) {
            throw new BuildException("The executable " + profilingArgumentsExecutable + " does not exist");
        }
    }

    /**
     * Returns true, if the JVMPI interface should be used if a 1.5 VM is profiled.
     *
     * @return <code>true</code> if JVMPI is used.
     */
    public boolean isUseJvmpiFor15() {
        return useJvmpiFor15;
    }

    /**
     * Sets true, if the JVMPI interface should be used if a 1.5 VM is profiled.
     *
     * @param useJvmpiFor15 <code>true</code> if JVMPI should be used.
     */
    public void setUseJvmpiFor15(boolean useJvmpiFor15) {
        this.useJvmpiFor15 = useJvmpiFor15;
    }

    /**
     * Returns true, if the target VM should be started in interpreted mode.
     *
     * @return <code>true</code> if interpreted mode should be used.
     */
    public boolean isUseInterpreted() {
        return useInterpreted;
    }

    /**
     * If true, the target VM should be started in interpreted mode.
     *
     * @param useInterpreted <code>true</code> if interpreted mode should be used.
     */
    public void setUseInterpreted(boolean useInterpreted) {
        this.useInterpreted = useInterpreted;
    }

    /**
     * Returns true if the VM should be started in offline mode.
     *
     * @return <code>true</code> if the target VM should be started <i>offline</i>.
     */
    public boolean isOffline() {
        return offline;
    }

    /**
     * Sets the offline flag. If true, the VM should be started in offline mode.
     *
     * @param offline <code>true</code> if the target VM should be started <i>offline</i>.
     */
    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    /**
     * Returns true if the VM should not wait for the ZendeNo GUI.
     *
     * @return <code>true</code> if the target VM should not wait for the ZendeNo GUI.
     */
    public boolean isNowait() {
        return nowait;
    }

    /**
     * If true, the VM should not wait for the ZendeNo GUI.
     *
     * @param nowait <code>true</code> if the target VM should not wait for the ZendeNo GUI.
     */
    public void setNowait(boolean nowait) {
        this.nowait = nowait;
    }

    /**
     * Returns the session id to be used. It is required if offline or nowait is specified.
     *
     * @return the session ID or zero if no id is set.
     */
    public int getSessionId() {
        return sessionId;
    }

    /**
     * Sets the session id to be used. It is required if offline or nowait is specified.
     *
     * @param sessionId the session ID or zero if no id is set.
     */
    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Returns the port that the agent library is bound to. Zero leaves the agent's default port.
     *
     * @return the port that the agent library listens on.
     */
    public int getPort() {
        return port;
    }

    /**
     * Sets the port that the agent library should listen on. Zero leaves the agent's default port.
     *
     * @param port the port that the agent library is to listen on.
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Returns the file to load for the agent library.
     *
     * @return the config file passed to the agent.
     */
    public File getConfigFile() {
        return configFile;
    }

    /**
     * Sets the file containing the configuration.
     *
     * @param configFile the config file passed to the agent.
     */
    public void setConfigFile(File configFile) {
        this.configFile = configFile;
    }

    /**
     * Executes this task.
     *
     * @throws BuildException in case of task specific errors.
     */
    @Override
    public int executeJava() throws BuildException {
        setFork(true);
        if (offline && nowait) {
            throw new BuildException("offline and nowait cannot be specified together.");
        }
        if ((offline || nowait) && sessionId == 0) {
            throw new BuildException("a session id must be specified if offline or nowait is specified.");
        }
        // the JRE directory is the parent of the bin directory containing the java executable
        String executable = getCommandLine().getVmCommand().getExecutable();
        File jreDir = new File(executable).getParentFile().getParentFile();
        getProject().log("Checking VM parameters required for profiling JRE at: " + jreDir, Project.MSG_INFO);
        String vmparams = queryVMParameters(jreDir);
        String libraryOptions = getLibraryOptions();
        String[] vmArgs = replaceParams(vmparams, libraryOptions);
        getProject().log("profiling VM parameters: " + Arrays.asList(vmArgs));
        for (String vmArg : vmArgs) {
            Commandline.Argument arg = createJvmarg();
            arg.setValue(vmArg);
        }
        Commandline.Argument arg = createJvmarg();
        File agentJar = new File(baseDir, "agent.jar");
        String xbootClasspath = "-Xbootclasspath/a:" + agentJar.getPath();
        arg.setValue(xbootClasspath);
        getProject().log("bootclasspath addition: " + xbootClasspath);

        File libraryDirectory = new File(baseDir, AgentLocator.getPlatformName());
        Environment.Variable libVariable = getModifiedLibraryPath(libraryDirectory);
        getProject().log("native library path: " + libraryDirectory.getPath());
        addEnv(libVariable);
        return super.executeJava();
    }

    /**
     * Add the VM specific directory of the agent to the library path that will be set in the
     * profiled VM. Rather than just overwriting the library path completely, the new path is prepended
     * to the existing path.
     *
     * @param libraryDirectory The directory containing the native libraries.
     *
     * @return The library path including the agent library directory
     */
    private Environment.Variable getModifiedLibraryPath(File libraryDirectory) {
        Vector procEnvironment = Execute.getProcEnvironment();
        Environment.Variable variable = new Environment.Variable();
        String pathVar = AgentLocator.getLibraryPathVariable();
        variable.setKey(pathVar);
        Path path = new org.apache.tools.ant.types.Path(getProject());
        path.setLocation(libraryDirectory);
        Iterator iterator = procEnvironment.iterator();
        String libVar = pathVar + "=";
        while (iterator.hasNext()) {
            String envVar = (String)iterator.next();
            if (envVar.toUpperCase().startsWith(libVar)) {
                String envValue = envVar.substring(libVar.length());
                path.append(new org.apache.tools.ant.types.Path(getProject(), envValue));
                variable.setKey(envVar.substring(0, envVar.indexOf('=')));
            }
        }
        variable.setPath(path);
        return variable;
    }

    /**
     * Collects the options for the <code>jprofilerti</code> agent library
     * from the options supplied in the ant script. Note that the libraryOptions
     * are only collected, the leading <tt>=</tt> in the -agentlib: option is omitted.
     *
     * @return the options string, without the -agentlib: prepended.
     */
    private String getLibraryOptions() {
        StringBuffer libraryOptions = new StringBuffer();

        if (port > 0) {
            checkBufferForComma(libraryOptions);
            libraryOptions.append("port=");
            libraryOptions.append(port);
        }
        if (offline) {
            checkBufferForComma(libraryOptions);
            libraryOptions.append("offline");
        }
        if (nowait) {
            checkBufferForComma(libraryOptions);
            libraryOptions.append("nowait");
        }
        if (offline || nowait) {
            checkBufferForComma(libraryOptions);
            libraryOptions.append("id=");
            libraryOptions.append(sessionId);
        }
        if (configFile != null && configFile.getPath().length() > 0) {
            checkBufferForComma(libraryOptions);
            libraryOptions.append("config=");
            libraryOptions.append(configFile.getPath());
        }
        return libraryOptions.toString();
    }

    /**
     * This method adds a comma if the given buffer is not empty yet.
     *
     * @param buffer the StringBuffer where the comma is added.
     */
    private void checkBufferForComma(StringBuffer buffer) {
        if (buffer.length() > 0) {
            buffer.append(',');
        }
    }

    /**
     * Replaces the <code>${PARAM}</code> string within the specified command line with the <code>libraryOptions</code>.
     *
     * @param commandLine    The command line.
     * @param libraryOptions The options for the library.
     *
     * @return the code line split up into individual parameters.
     */
    private String[] replaceParams(String commandLine, String libraryOptions) {
        String[] result = Commandline.translateCommandline(commandLine);
        for (int i = 0; i < result.length; i++) {
            int pos = result[i].indexOf(PARAM_MARKER);
            if (pos > -1) {
                StringBuffer arg = new StringBuffer();
                if (libraryOptions.length() > 0) {
                    arg.append(result[i].substring(0, pos));
                    arg.append(libraryOptions);
                } else {
                    // strip off preceeding comma
                    arg.append(result[i].substring(0, pos - 1));
                }
                arg.append(result[i].substring(pos + PARAM_MARKER.length()));
                result[i] = arg.toString();
            }
        }
        return result;
    }

    /**
     * Queries the VM parameters for the given VM and returns a command line to
     * be prepended to the java call. The VM parameters contain the path to the
     * profiling agent library and the required additional string.
     *
     * @param vmBin the home directory of the vm for which the call path is required.
     * The <code>arguments</code>/<code>arguments.exe</code> executable is called with
     * this directory. If this directory is not valid or contains no VM, the executable will return
     * with exit code != 0.
     *
     * @return the VM arguments (without preceeding spaces).
     */
    private String queryVMParameters(File vmBin) {
        String[] commandLine = createArgumentsCommandLine(vmBin);
        Process p;
        try {
            p = Runtime.getRuntime().exec(commandLine);
        } catch (IOException e) {
            throw createArgumentsException();
        }
        try {
            p.waitFor();
        } catch (InterruptedException e) {
            // ok
        }
        if (p.exitValue() != 0) {
            InputStream is = null;
            try {
                is = p.getErrorStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = in.readLine()) != null) {
                    getProject().log(line, Project.MSG_ERR);
                }
                throw createArgumentsException();
            } catch (IOException e) {
                throw createArgumentsException();
            }
        } else {
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            try {
                while ((line = in.readLine()) != null) {
                    if (line.startsWith(VMARGS_MARKER)) {
                        return line.substring(VMARGS_MARKER.length());
                    }
                }
                // we should have received the VMARGS string
                throw createArgumentsException();
            } catch (IOException e) {
                throw createArgumentsException();
            }
        }
    }

    /**
     * Returns a new ANT buildexception that complains that the <code>arguments</code>/<code>arguments.exe</code>
     * executable could not be executed or behaved according to contract.
     *
     * @return an exception informing the user of a wrong VM bin directory.
     */
    private BuildException createArgumentsException() {
        return new BuildException("Error when executing "
             + profilingArgumentsExecutable.getPath());
    }

    /**
     * Creates the command line for the <code>arguments</code>/<code>arguments.exe</code> executable
     *
     * @param vmBinDir The VM home directory to check for the parameters.
     *
     * @return the command line to call the <code>arguments</code>/<code>arguments.exe</code> executable.
     */
    private String[] createArgumentsCommandLine(File vmBinDir)  throws BuildException {
        List<String> commandLine = new ArrayList<String>();
        if (!AgentLocator.isWindows()) {
            commandLine.add("/bin/sh");
        }
        commandLine.add(profilingArgumentsExecutable.getPath());
        commandLine.add("local");
        commandLine.add("-usecache");
        commandLine.add(vmBinDir.getPath());
        commandLine.add(getBooleanArgument(useJvmpiFor15));
        commandLine.add(getBooleanArgument(useInterpreted));
        return commandLine.toArray(new String[commandLine.size()]);
    }

    /**
     * Returns the boolean value as a string. True becomes <i>true</i> and false becomes <i>false</i>.
     *
     * @param value the boolean value.
     *
     * @return the corresponding string.
     */
    private String getBooleanArgument(boolean value) {
        return value ? "true" : "false";
    }
}
