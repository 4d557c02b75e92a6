/*
 * Builds the command line and environment that start a profiled JVM for a session, and launches
 * it. launch resolves the session's JVM configuration and wraps it in a JvmLaunchContext, which
 * looks up the vendor version, mode and profiling interface in the JVM registry. It then assembles
 * the launcher path, agent and session VM options, classpath and main class or URL. The native
 * library path is moved out of the VM arguments into the library path environment variable. Web
 * Start sessions get extra javaws properties, heap and VM options read from the downloaded JNLP
 * file, plus a check that the Web Start installation exists.
 */
package com.zendeno.frontend;

import com.install4j.api.windows.SpecialFolder;
import com.install4j.api.windows.WinFileSystem;
import com.install4j.runtime.installer.platform.win32.FolderInfo;
import com.io.files.FileUtil2;
import com.io.files.ProxySetup;
import com.zendeno.frontend.config.JavaVmConfig;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings2.jvm.JvmInterface;
import com.zendeno.frontend.settings2.jvm.JvmMode;
import com.zendeno.frontend.settings2.jvm.JvmRegistry;
import com.zendeno.frontend.settings2.jvm.JvmVendor;
import com.zendeno.frontend.settings2.jvm.JvmVersion;
import com.zendeno.frontend.settings2.types.SessionType;
import com.zendeno.frontend.sessiondialogs.StartupException;
import com.zendeno.frontend.terminal.ProcessLauncher;
import com.ui.platform.CodeLocation;
import com.ui.platform.Platform;
import com.ui.platform.Platform3;
import com.ui.platform.TextUtil;
import com.ui.widgets.BusyDialogs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class SessionFactory
{
    public static final String BIN_DIR = "bin";

    /**
     * Environment variable left out of the environment built for the started process.
     */
    private static final String JAVA_OPTIONS_VAR = "_JAVA_OPTIONS";
    private static final String DEPLOYMENT_DIR = "Sun/Java/Deployment";
    private static final String USER_DEPLOYMENT_PATH = "/.java/.deployment";
    private static final String MAC_WEBSTART_CACHE_PATH = "/Library/Caches/java/cache/javaws";
    private static final String MAC_WEBSTART_HOME = "/Applications/Utilities/Java/Java Web Start.app/Contents/MacOS/";

    /**
     * Captures the value of a -Djava.library.path option up to the first space or quote, e.g.
     * /opt/lib from "-Djava.library.path=/opt/lib -Xmx1g".
     */
    private static final Pattern LIBRARY_PATH_PATTERN = Pattern.compile("-Djava.library.path=([^ \"]*)");

    private SessionWindow frontend;

    public SessionFactory(SessionWindow aFrontend) {
        this.frontend = aFrontend;
    }

    /**
     * Starts the JVM of <code>aSession</code> and returns its process, or null if it could not be started.
     */
    public Process launch(int jvmtiPort, ProfilingSession aSession)
    {
        // short delay before the process is started
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            // ignore
        }

        try {
            // A StartupException from resolving the JVM, the registry lookup or argument building
            // becomes an error message and a null return.
            JavaVmConfig jvm = resolveJvm(aSession);
            JvmLaunchContext context = new JvmLaunchContext(jvm, false, false);

            String[] commandLine = buildCommandLine(jvmtiPort, aSession, context);
            // Holds NAME=value environment entries for the new process, not -D options.
            String[] systemProperties = buildSystemProperties(aSession, context);

            // Stays null for applets and for local sessions set to start in the startup working
            // directory; since && binds tighter than ||, the isStartupWorkingDirectory check
            // applies only to LOCAL.
            File workingDir = null;
            SessionType sessionType = aSession.getType();
            if (aSession.getType() == SessionType.APPLET || aSession.getType() == SessionType.LOCAL && aSession.isStartupWorkingDirectory()) {
                // use the current working directory
            } else if (sessionType == SessionType.LOCAL) {
				workingDir = new File(CodeLocation.resolvePath(aSession.getWorkingDirectory()));
			} else if (sessionType == SessionType.WEBSTART) {
                // Web Start runs in the directory from webstartDir. That directory and javaws.jar
                // in the library directory must both exist, or the user is warned and nothing is
                // started.
                workingDir = webstartDir(jvm, false);
                if (!workingDir.exists()) {
                	warnNoWebStart(workingDir);
                    return null;
                }
                File libDir = webstartDir(jvm, true);
                File javawsJar = new File(libDir, "javaws.jar");
                if (!javawsJar.exists()) {
                	warnNoWebStart(libDir);
                    return null;
                }
            }

            Process process = ProcessLauncher.start(commandLine, systemProperties, workingDir, frontend);
            if (process != null) {
                return process;
            } else {
                return null;
            }
        } catch (StartupException e) {
            FrontendApplication.showMessage(frontend.getParentWindow(), "The program could not be started because its associated JVM \n" +
                    "is not configured correctly.\n" +
                    "Reason: " + e.getMessage(), JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }

	private void warnNoWebStart(File workingDir) {
		FrontendApplication.showMessage(frontend.getParentWindow(),
				"The directory " + workingDir + "\n" +
				"does not seem to contain a valid Java Web Start installation.",
				JOptionPane.ERROR_MESSAGE);
	}

    /**
     * Finds the session's JVM configuration by id in the general settings; a deleted
     * configuration, or an applet session bound to a JRE, is rejected with a StartupException
     * whose message is shown to the user.
     */
    public static JavaVmConfig resolveJvm(ProfilingSession session) throws StartupException {
        JavaVmConfig jvm = ApplicationContext.getInstance().getGeneralSettings().findJvmConfiguration(session.getJvmConfigurationId());
        if (jvm == null) {
            throw new StartupException("JVM configuration has been deleted.");
        } else if (session.getType() == SessionType.APPLET && jvm.isJre()) {
            throw new StartupException("Applet profiling is not possible with a JRE but only with a JDK.");
        } else {
            return jvm;
        }
    }

    /**
     * Same as buildCommandLine with no JVMPI or interpreted-mode requirement.
     */
    public static String[] buildCommandLineFor(int jvmtiPort, ProfilingSession aSession, JavaVmConfig jvm) throws StartupException {
        return buildCommandLine(jvmtiPort, aSession, new JvmLaunchContext(jvm, false, false));
    }

    /**
     * The order is: launcher, JVM options, optional agent boot classpath, -classpath, then the
     * main class or URL with its arguments. E.g. a local session with main class app.jar and
     * arguments "a b" ends with -jar app.jar a b.
     */
    public static String[] buildCommandLine(int jvmtiPort, ProfilingSession session, JvmLaunchContext context) throws StartupException {
        List<String> commandLine = new ArrayList<String>();
        JavaVmConfig jvm = context.getJvm();

        commandLine.add(jvmExecutable(jvm, session));
        commandLine.addAll(buildJvmArgs(jvmtiPort, session, context, new JvmMode.ExtraOptions(session.getExtraOptions())));

        // For Web Start without special handling, the agent jar goes into jnlpx.vmargs in
        // buildJvmArgs instead of onto this command line.
        if (session.getType() != SessionType.WEBSTART || jvm.needsSpecialHandling()) {
            if (context.getSettings().isBootClassPathRequired()) {
                commandLine.add(bootClasspathArg(false));
            }
        }

        // Empty for applets, so no -classpath option is written for them.
        String classpath = bootClasspath(session, jvm);
        if (classpath.length() > 0) {
            commandLine.add("-classpath");
            commandLine.add(classpath);
        }

        commandLine.addAll(mainArgs(session));
        return commandLine.toArray(new String[commandLine.size()]);
    }

    /**
     * Builds a native library search path, not a Java classpath. It holds the agent bin directory
     * when the profiling interface needs it, then the -Djava.library.path value from the session
     * VM arguments, then each session library path entry. Every part ends with the path separator,
     * so the result can be put directly in front of an existing value.
     */
    public static String buildClasspath(ProfilingSession session, JvmLaunchContext context) throws StartupException {
        JavaVmConfig jvm = context.getJvm();

        // prepare the PATH or LD_LIBRARY_PATH environment variable
        File binDir = FrontendApplication.getInstance().getBinDir(jvm);
        if (binDir == null) {
            throw new StartupException("This platform is not supported.");
        }

        StringBuffer classpath = new StringBuffer();
        if (context.getSettings().isNativeLibraryPathRequired()) {
            classpath.append(binDir.toString());
            classpath.append(File.pathSeparatorChar);
        }
        
        Matcher matcher = LIBRARY_PATH_PATTERN.matcher(session.getVmArguments());
        if (matcher.find()) {
        	// Both ':' and ';' are normalised to the platform separator, except that ':' stays as
        	// is on Windows, so drive letters such as C:\ survive. E.g. on Linux /a;/b becomes
        	// /a:/b:, counting the trailing separator added below.
        	String libraryPath = (Platform.isWindows() ? matcher.group(1) : matcher.group(1).replace(':', File.pathSeparatorChar)).replace(';', File.pathSeparatorChar);
        	classpath.append(libraryPath);
        	if (!libraryPath.endsWith(File.pathSeparator)) {
                classpath.append(File.pathSeparatorChar);
        	}
        }
        
        for (String file : session.getLibraryPath()) {
            classpath.append(file);
            classpath.append(File.pathSeparatorChar);
        }
        
        return classpath.toString();
    }

    /**
     * Copies the current process environment and drops _JAVA_OPTIONS. The path from buildClasspath
     * goes in front of the library path variable, whose name is matched ignoring case. If no such
     * variable exists, one is added with the built path followed by the frontend's own
     * java.library.path.
     */
    public String[] buildSystemProperties(ProfilingSession session, JvmLaunchContext context) throws StartupException {
        // start from the current environment
        Properties systemProperties = Platform.getEnvironmentProperties();
        List<String> environmentVars = new ArrayList<String>(systemProperties.size());

        String libraryPathVar = null;
        
        for (Enumeration<?> envVars = systemProperties.propertyNames(); envVars.hasMoreElements();) {
            String envVar = (String) envVars.nextElement();
            String value = systemProperties.getProperty(envVar);

            if (Platform.getLibraryPathVar().equalsIgnoreCase(envVar)) {
                // Prepending keeps the agent and session library directories ahead of whatever the
                // variable already held.
                value = buildClasspath(session, context) + value;
                // Only used as a marker that the variable was found.
                libraryPathVar = envVar + "=" + value;
            } else if (JAVA_OPTIONS_VAR.equals(envVar)) {
                // not passed on to the started process
                continue;
            }

            environmentVars.add(envVar + "=" + value);
        }

        if (libraryPathVar == null) {
            environmentVars.add(Platform.getLibraryPathVar() + "=" + buildClasspath(session, context) +
                                System.getProperty("java.library.path"));
        }

        return environmentVars.toArray(new String[environmentVars.size()]);
    }

    /**
     * Same as buildJvmArgs with a context built for the given JVMPI and interpreted-mode
     * requirements.
     */
    public static List<String> buildJvmArgsFor(int jvmtiPort, ProfilingSession session, JavaVmConfig jvm, boolean requireJvmpi, boolean requireInterpreted,
                                               JvmMode.OptionsWriter optionsWriter) throws StartupException {
        return buildJvmArgs(jvmtiPort, session, new JvmLaunchContext(jvm, requireJvmpi, requireInterpreted), optionsWriter);
    }

    /**
     * Returns the agent options from the registry, then the session VM arguments with
     * -Djava.library.path stripped, because buildSystemProperties moves that value into the
     * environment. Web Start sessions get further javaws properties appended.
     */
    public static List<String> buildJvmArgs(int jvmtiPort, ProfilingSession session, JvmLaunchContext context, JvmMode.OptionsWriter optionsWriter) throws StartupException {
        List<String> result = new ArrayList<String>();

        addVmOptions(result, jvmtiPort, context, optionsWriter);
        result.addAll(splitArguments(LIBRARY_PATH_PATTERN.matcher(session.getVmArguments()).replaceAll("")));

        JavaVmConfig jvm = context.getJvm();
        if (session.getType() == SessionType.WEBSTART) {
            // With special handling, the JNLP file is read for the JVM path, heap sizes, VM args
            // and properties; otherwise javaws gets NULL heap sizes.
            boolean specialHandling = jvm.needsSpecialHandling();
            if (specialHandling) {
                addWebStartArgs(result, session, jvm);
            } else {
                result.add("-Djnlpx.heapsize=NULL,NULL");
            }

            // collect the VM arguments that are passed on to javaws
            StringBuffer vmargs = new StringBuffer();
            // All arguments gathered so far are joined into one space-separated jnlpx.vmargs
            // value, e.g. [-Da=1, -Xmx1g] gives "-Da=1 -Xmx1g ". Without special handling they are
            // also removed from the list, so they reach the JVM only through that property.
            for (Iterator<String> it = result.iterator(); it.hasNext();) {
                String vmArg = it.next();
                vmargs.append(vmArg);
                vmargs.append(' ');

                if (!specialHandling) {
                    it.remove();
                }
            }
            // The trailing space left by the loop separates this short-path agent option from the
            // previous argument.
            if (context.getSettings().isBootClassPathRequired()) {
                vmargs.append(bootClasspathArg(true));
            }

            result.add("-Djnlpx.vmargs=" + vmargs.toString());

            // Same jar list that buildCommandLine also passes as -classpath for Web Start.
            result.add("-Xbootclasspath/a:" + bootClasspath(session, jvm));

            // On macOS a patch jar from the frontend lib directory is prepended to the boot
            // classpath, ahead of the javaws classes.
            if (Platform.isMacOs()) {
                File jarFile = new File(FrontendApplication.getInstance().getLibDir(), "macosDeployPatch.jar");
                result.add("-Xbootclasspath/p:" + jarFile);
            }

            File jreDir = webstartDir(jvm, false);
            File libDir = webstartDir(jvm, true);

            result.add("-DtrustProxy=true");
            result.add("-Djnlpx.home=" + jreDir.getPath());
            result.add("-Djnlpx.remove=false");
            if (Platform.isMacOs()) {
                result.add("-Djava.security.policy=file://localhost/System/Library/PrivateFrameworks/" +
                           "JavaApplicationLauncher.framework/Resources/WebStartHome/javaws.policy");
            } else {
                result.add("-Djava.security.policy=file:" + policyFile(libDir));
            }

            // System and user deployment directories: the Windows directory and APPDATA on
            // Windows, the Mac Web Start home and the user cache on macOS, and /etc and the home
            // directory elsewhere.
            File deploymentSystemDir;
            File deploymentUserDir;
            if (Platform.isWindows()) {
                File appData = new File(WinFileSystem.getSpecialFolder(SpecialFolder.APPDATA, false), DEPLOYMENT_DIR);
                deploymentUserDir = appData;

                File sysDir = new File(WinFileSystem.getWindowsDirectory(), DEPLOYMENT_DIR);
                deploymentSystemDir = sysDir;
            } else if (Platform.isMacOs()) {
                result.add("-Djnlpx.splashport=-1");
                // With special handling, addWebStartArgs has already added the JVM path, so it is
                // only added here otherwise.
                if (!specialHandling) {
                    result.add("-Djnlpx.jvm=" + jvmExecutable(jvm, session));
                }

                File cacheDir = new File(System.getProperty("user.home") + MAC_WEBSTART_CACHE_PATH);
                deploymentUserDir = cacheDir;

                File sysCacheDir = new File(MAC_WEBSTART_HOME);
                deploymentSystemDir = sysCacheDir;
            } else {
                File deploymentDir = new File(System.getProperty("user.home") + USER_DEPLOYMENT_PATH);
                deploymentUserDir = deploymentDir;

                File sysDeploymentDir = new File("/etc" + USER_DEPLOYMENT_PATH);
                deploymentSystemDir = sysDeploymentDir;
            }

            result.add("-Djnlpx.deployment.system.home=" + deploymentSystemDir.getPath());
            result.add("-Djnlpx.deployment.user.home=" + deploymentUserDir.getPath());
        }

        return result;
    }

    /**
     * Starts with the JVM path, then reads the JNLP resources, preferring a java element over
     * j2se. Heap sizes become -Xms/-Xmx and are remembered for jnlpx.heapsize. java-vm-args are
     * split into words, and each property element with a name and value becomes an argument. If
     * the fetch fails, only the JVM path and -Djnlpx.heapsize=NULL,NULL are added.
     */
    private static void addWebStartArgs(List<String> result, ProfilingSession session, JavaVmConfig jvm) {
        result.add("-Djnlpx.jvm=" + jvmExecutable(jvm, session));

        String minstr = "NULL";
        String maxstr = "NULL";
        Element resources = fetchJnlpResources(session);
        if (resources != null) {
            Element target = resources.getChild("java");
            if (target == null) {
                target = resources.getChild("j2se");
            }

            if (target != null) {
                String minstr1 = target.getAttributeValue("initial-heap-size");
                if (minstr1 != null) {
                    minstr = minstr1;
                    result.add("-Xms" + minstr1);
                }
                String maxstr1 = target.getAttributeValue("max-heap-size");
                if (maxstr1 != null) {
                    maxstr = maxstr1;
                    result.add("-Xmx" + maxstr1);
                }

                String vmOptions = target.getAttributeValue("java-vm-args");
                if (vmOptions != null) {
                    TextUtil.splitWords(result, vmOptions);
                }
            }

            @SuppressWarnings("unchecked")
            List<Element> properties = resources.getChildren("property");
            for (Element property : properties) {
                String key = property.getAttributeValue("name");
                String value = property.getAttributeValue("value");
                if (key != null && value != null) {
                    String prefix = key.startsWith("-") ? "" : "-D"; // keys starting with '-' are passed as they are
                    result.add(prefix + key + "=" + value);
                }
            }
        }

        // E.g. initial-heap-size 64m with no max-heap-size gives -Djnlpx.heapsize=64m,NULL.
        result.add("-Djnlpx.heapsize=" + minstr + "," + maxstr);
    }

    /**
     * Runs the download through BusyDialogs.runWithProgress over the active window and returns its
     * result.
     */
    private static Element fetchJnlpResources(final ProfilingSession session) {
        // fetch the JNLP file while a progress message is shown
        return BusyDialogs.runWithProgress(new BusyDialogs.Task2<Element>() {
            public Element compute() {
                return downloadJnlpResources(session);
            }
        }, "Fetching JNLP file ...", FrontendApplication.getActiveWindow());
    }

    /**
     * Reads the whole JNLP response into memory and parses it with external entities and external
     * DTD loading switched off. Returns the resources child of the root, or null if there is none.
     * Any exception, from a bad URL to malformed XML, also gives null.
     */
    private static Element downloadJnlpResources(ProfilingSession session) {
        try {
            URL url = new URL(session.getJnlpUrl());
            // Proxy settings are taken from the URL before the connection is opened.
            ProxySetup.setProxyFromUrl(url);

            URLConnection urlCon = url.openConnection();
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            FileUtil2.copyStream(urlCon.getInputStream(), bas);
            SAXBuilder builder = new SAXBuilder();
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = builder.build(new StringReader(bas.toString()));
            return doc.getRootElement().getChild("resources");
        } catch (Exception e) {
            return null; // some problem while fetching the JNLP file -> use what we have
        }
    }

    /**
     * Locates the agent library, from the override if set and otherwise from the bin directory.
     * Appends the mode, version-specific and interface options in that order. Each group is
     * trimmed, skipped when empty, and expanded by jvmRef.buildCommand with the port and agent
     * path before being split into words.
     */
    private static void addVmOptions(List<String> commandLine, int jvmtiPort, JvmLaunchContext context, JvmMode.OptionsWriter optionsWriter) throws StartupException {
        JvmInterface settings = context.getSettings();
        JvmMode jvmRef = context.getJvmMode();
        JvmVersion vendorVersion = context.getVendorVersion();

        String libFileName = Platform3.current().getLibraryFileName(settings.getLibrary());

        String agentOverride = FrontendApplication.getAgentLibraryOverride();
        File binDir = FrontendApplication.getInstance().getBinDir(context.getJvm());
        // Without a bin directory the start still goes ahead if an agent library override is set.
        if (binDir == null && agentOverride == null) {
            throw new StartupException("This platform is not supported.");
        }
        // For the embedded frontend on Windows, the bin directory is converted with
        // FolderInfo.getShortPathName.
        if (binDir != null && Platform.isWindows() && FrontendApplication.getInstance().isEmbedded()) {
            binDir = new File(FolderInfo.getShortPathName(binDir.getPath()));
        }
        String agentPath = agentOverride != null ? agentOverride : new File(binDir, libFileName).getPath();

        String modeOptions = jvmRef.getJvmOptions().trim();
        String versionOptions = vendorVersion.getSpecificJvmOptions().trim();
        String interfaceOptions = FrontendApplication.adaptAgentOptions(settings.getOptions().trim(), agentPath);

        if (modeOptions.length() > 0) {
            commandLine.addAll(splitArguments(jvmRef.buildCommand(jvmtiPort, modeOptions, optionsWriter, agentPath)));
        }
        if (versionOptions.length() > 0) {
            commandLine.addAll(splitArguments(jvmRef.buildCommand(jvmtiPort, versionOptions, optionsWriter, agentPath)));
        }
        if (interfaceOptions.length() > 0) {
            commandLine.addAll(splitArguments(jvmRef.buildCommand(jvmtiPort, interfaceOptions, optionsWriter, agentPath)));
        }
    }

    /**
     * Returns the first mode of the vendor version, for JRE or JDK as given, whose name contains
     * "interpreted" and/or "JVMPI" as required, or null if none does. E.g. with both required, a
     * mode whose name has only "interpreted" is skipped.
     */
    private static JvmMode findJvmMode(boolean requireJvmpi, boolean requireInterpreted,
                                                  JvmVersion vendorVersion, boolean useJre) {
        for (JvmMode ref : vendorVersion.getModes(useJre)) {
            String modeName = ref.getName();
            if (requireInterpreted && modeName.indexOf("interpreted") <= -1) {
                continue;
            }
            if (requireJvmpi && modeName.indexOf("JVMPI") <= -1) {
                continue;
            }
            return ref;
        }
        return null;
    }

    /**
     * Prefers javaws.policy directly in the lib directory, otherwise names security/javaws.policy
     * below it.
     */
    private static String policyFile(File libDir) {
        File policy = new File(libDir.getPath(), "javaws.policy");
        return policy.exists() ? libDir.getPath() + "/javaws.policy" : libDir.getPath() + "/security/javaws.policy";
    }

    /**
     * With lib true, returns the Web Start library directory; otherwise its home or binary
     * directory. A macOS system Web Start takes precedence. Otherwise a JDK home outside macOS is
     * descended into its jre folder, and a javaws folder holding javaws.jar serves both roles.
     * E.g. a JDK at /opt/jdk on Linux without that folder gives /opt/jdk/jre/lib and
     * /opt/jdk/jre/bin.
     */
    private static File webstartDir(JavaVmConfig jvm, boolean lib) {
        if (Platform.isMacOs() && Platform.hasMacWebStart()) {
            if (lib) {
                return new File(MAC_WEBSTART_HOME, "lib");
            } else {
                return new File(MAC_WEBSTART_HOME);
            }
        }

        File jre = new File(jvm.getJavaHome());
        if (!jvm.isJre() && !Platform.isMacOs()) {
            jre = new File(jre, "jre");
        }
        File javawsDir = new File(jre, "javaws");
        File dir;
        if (javawsDir.exists() && new File(javawsDir, "javaws.jar").exists()) {
            dir = javawsDir;
        } else if (lib) {
            dir = new File(jre, "lib");
        } else {
            dir = new File(jre, BIN_DIR);
        }
        return dir;
    }

    /**
     * shortPaths is true only for the copy placed in the space-separated jnlpx.vmargs value.
     */
    private static String bootClasspathArg(boolean shortPaths) {
        String bootClasspath = FrontendApplication.getInstance().getAgentJar().getPath();
        if (shortPaths && Platform.isWindows()) {
            bootClasspath = FolderInfo.getShortPathName(bootClasspath);
        }
        return "-Xbootclasspath/a:" + bootClasspath;
    }

    /**
     * Builds <java home>/bin/<launcher>, choosing the native console launcher when the session
     * asks for it; a blank java home leaves just the launcher name. E.g. /opt/jdk and /opt/jdk/
     * both give /opt/jdk/bin/ plus the launcher name before toPlatformPath.
     */
    private static String jvmExecutable(JavaVmConfig jvm, ProfilingSession session) {
        StringBuffer buffer = new StringBuffer();

        String javaHome = CodeLocation.resolvePath(jvm.getJavaHome());
        if (javaHome.trim().length() > 0) {
            buffer.append(javaHome);
            if (!javaHome.endsWith(File.separator)) {
                buffer.append(File.separator);
            }
            buffer.append(BIN_DIR);
            buffer.append(File.separator);
        }

        if (session.isNativeConsole()) {
            buffer.append(Platform.getNativeLauncherName());
        } else {
            buffer.append(Platform.getJavaLauncherName());
        }

        return Platform.toPlatformPath(buffer.toString());
    }

    /**
     * Returns the path list used for -classpath, and for Web Start also for -Xbootclasspath/a.
     * That is the session classpath for every type but applet and Web Start, the three javaws jars
     * for Web Start, and an empty string for applets.
     */
    private static String bootClasspath(ProfilingSession session, JavaVmConfig jvm) {
        StringBuffer buffer = new StringBuffer();
        SessionType sessionType = session.getType();
        // Entry counter shared across both appendPaths calls, so separators go only between
        // entries.
        int index = 0;

        if (sessionType != SessionType.APPLET && sessionType != SessionType.WEBSTART) {
            index = appendPaths(session.getClassPath(), buffer, index);
        }

        if (sessionType == SessionType.WEBSTART) {
            appendPaths(webstartJars(webstartDir(jvm, true)), buffer, index);
        }

        return buffer.toString();
    }

    /**
     * Appends each entry, preceded by Platform.PATH_SEPARATOR unless it is the first overall, and
     * returns the updated count. Relative entries are made canonical against the current
     * directory; if that fails, the entry is written unchanged.
     */
    private static int appendPaths(List<String> paths, StringBuffer buffer, int index) {
        for (String entry : paths) {
            if (index++ > 0) {
            	buffer.append(Platform.PATH_SEPARATOR);
            }  

            File file = new File(entry);
            if (!file.isAbsolute()) {
                // resolve relative paths
                try {
                    entry = file.getCanonicalFile().getPath();
                } catch (IOException e) {
                    // ignore
                }
            }

            buffer.append(entry);
        }
        return index;
    }

    private static List<String> webstartJars(File javawsDir) {
        ArrayList<String> result = new ArrayList<String>();
        result.add(new File(javawsDir, "javaws.jar").toString());
        result.add(new File(javawsDir, "javaws-l10n.jar").toString());
        result.add(new File(javawsDir, "deploy.jar").toString());
        return result;
    }

    /**
     * Applets run through sun.applet.AppletViewer with the applet URL, and Web Start through
     * com.sun.javaws.Main with the JNLP URL. Local sessions run the main class, or use -jar when
     * it ends in .jar in any letter case, followed by the split arguments. Other session types add
     * nothing.
     */
    private static List<String> mainArgs(ProfilingSession session) {
        List<String> commandLine = new ArrayList<String>();
        SessionType type = session.getType();

        if (type == SessionType.APPLET) {
            commandLine.add("sun.applet.AppletViewer");
            commandLine.add(session.getAppletUrl());
        } else if (type == SessionType.WEBSTART) {
            commandLine.add("com.sun.javaws.Main");
            commandLine.add(session.getJnlpUrl());
        } else if (type == SessionType.LOCAL) {
            String mainClass = session.getMainClass();
            if (mainClass.toLowerCase().endsWith(".jar")) {
                commandLine.add("-jar");
            }
            commandLine.add(mainClass);
            commandLine.addAll(splitArguments(session.getArguments()));
        }
        return commandLine;
    }

    private static List<String> splitArguments(String line) {
        ArrayList<String> list = new ArrayList<String>();
        TextUtil.splitWords(list, line);
        return list;
    }

    /**
     * Holds registry data resolved for one JVM configuration. The constructor does all the
     * lookups, so an instance either has vendor version, mode and interface set, or is never
     * created because a StartupException was thrown.
     */
    public static class JvmLaunchContext
    {
        private JavaVmConfig jvm;
        private boolean requireJvmpi;
        private boolean requireInterpreted;
        private JvmVersion vendorVersion;
        private JvmMode jvmMode;
        private JvmInterface settings;

        public JvmLaunchContext(JavaVmConfig jvm, boolean requireJvmpi, boolean requireInterpreted) throws StartupException {
            this.jvm = jvm;
            this.requireJvmpi = requireJvmpi;
            this.requireInterpreted = requireInterpreted;
            resolveRegistry();
        }

        public JavaVmConfig getJvm() {
            return jvm;
        }

        public JvmVersion getVendorVersion() {
            return vendorVersion;
        }

        public JvmMode getJvmMode() {
            return jvmMode;
        }

        public JvmInterface getSettings() {
            return settings;
        }

        /**
         * Looks up the vendor, then a version matching the prefix of the configured version, then
         * a mode, then the profiling interface for that version and mode. Throws a
         * StartupException with a user-facing reason at the first miss.
         */
        private void resolveRegistry() throws StartupException {
            boolean useJre = jvm.isJre();
            JvmRegistry registry = JvmRegistry.getDefault();
            JvmVendor vendor = registry.findVendor(jvm.getVendor());
            if (vendor == null) {
                throw new StartupException("Vendor could not be found in registry.");
            }

            vendorVersion = vendor.findVersionByPrefix(jvm.getVersion());
            if (vendorVersion == null) {
                throw new StartupException("No version information for this vendor in registry.");
            }

            // look for a mode that satisfies the requirements
            jvmMode = null;
            // Modes are tried in order: one meeting the requirements; if interpreted mode is
            // required and none also has JVMPI, any interpreted mode; then the configuration's own
            // mode reference; then the legacy mode. A JVMPI-only requirement that no mode meets
            // falls through to the later steps.
            if (requireInterpreted || requireJvmpi) {
                jvmMode = findJvmMode(requireJvmpi, requireInterpreted, vendorVersion, useJre);
                if (requireInterpreted && jvmMode == null) {
                    // retry without the JVMPI requirement
                    jvmMode = findJvmMode(false, requireInterpreted, vendorVersion, useJre);
                }
            }

            if (jvmMode == null) {
                jvmMode = vendorVersion.findModeRef(jvm, useJre);
            }

            if (jvmMode == null) {
                jvmMode = vendorVersion.resolveLegacyMode(jvm, useJre);
            }

            if (jvmMode == null) {
                throw new StartupException("No JVM mode for this version found.");
            }

            settings = registry.findInterfaceFor(vendorVersion, jvmMode);
            if (settings == null) {
                throw new StartupException("Profiling interface could not be found in registry.");
            }
        }
    }
}
