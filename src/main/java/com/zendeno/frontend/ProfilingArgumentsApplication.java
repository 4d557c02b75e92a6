/*
 * Command-line tool that prints the JVM arguments needed to start a JVM with the profiling agent,
 * as one standard output line that begins with "VMARGS: ". The first argument picks a mode.
 * "local" checks an installed Java home with JvmChecker. "remote" builds a JavaVmConfig from
 * vendor, version and flags for another platform. "platforms" lists the platform descriptors. Both
 * argument modes end in buildVmArgs, which resolves vendor, version, mode and interface in
 * JvmRegistry and prints the result. The local mode can cache results in a properties file in the
 * user's home directory. Errors go to standard error and end the process with status 1.
 */
package com.zendeno.frontend;

import com.ui.platform.Platform;
import com.ui.platform.Platform3;
import com.install4j.runtime.installer.platform.win32.FolderInfo;
import com.zendeno.frontend.config.JavaVmConfig;
import com.zendeno.frontend.jvm.JvmChecker;
import com.zendeno.frontend.settings2.jvm.JvmInterface;
import com.zendeno.frontend.settings2.jvm.JvmMode;
import com.zendeno.frontend.settings2.jvm.JvmRegistry;
import com.zendeno.frontend.settings2.jvm.JvmVendor;
import com.zendeno.frontend.settings2.jvm.JvmVersion;
import com.zendeno.frontend.sessiondialogs.StartupException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Prints out the profiling arguments that are necessary to start a JVM.
 */
public class ProfilingArgumentsApplication {

	/**
	 * Lets a calling script find the argument line in the output; both the cached path and the
	 * freshly built path print it.
	 */
	private static final String VMARGS_PREFIX = "VMARGS: ";

	public static void main(String args[]) {
        FrontendApplication.init();
		try {
			// printUsage exits and never returns, so args[0] below is only read when there is at
			// least one argument.
			if (args.length == 0) printUsage();
			
			if (args[0].equals("local")) {
				runLocal(args);
			}
			else if (args[0].equals("remote")) {
				runRemote(args);
			}
			else if (args[0].equals("platforms")) {
				listPlatforms();
			}
			else {
				printUsage();
			}
		}
		catch (Throwable e) {
			// Any unexpected throwable becomes exit status 1; the normal path exits with 0 after
			// the chosen mode finishes.
			e.printStackTrace();
			System.exit(1);
		}

		System.exit(0);
	}

	private static void runLocal(String[] localArgs) {
		if (localArgs.length < 4) printUsage();

		// skip shifts the positional arguments by one when -usecache comes first; for "local
		// -usecache /opt/jdk false true" the Java home is read from index 2 and the flags from 3
		// and 4.
		int skip = 0;
		boolean useCache = false;
		File cacheProperties = null;
		Properties properties = null;

		if (localArgs[1].equals("-usecache")) {
			skip++;
			useCache = true;

			cacheProperties = new File(System.getProperty("user.home"), "zendeno_arguments_cache.properties");
			properties = loadCache(cacheProperties);
		}
		
		File javaHomeDir = new File(localArgs[1 + skip]);
		// Boolean.valueOf treats anything but a case-insensitive "true" as false, so a misspelled
		// flag means false.
		boolean forceJvmpi = Boolean.valueOf(localArgs[2 + skip]).booleanValue();
		boolean useInterpreted = Boolean.valueOf(localArgs[3 + skip]).booleanValue();

		// A cache hit prints the stored arguments and skips the registry load and the JVM check
		// entirely.
		if (useCache && tryCached(properties, javaHomeDir, forceJvmpi, useInterpreted)) {
			return;
		}

        FrontendApplication.loadRegistry();
        
        JavaVmConfig
                jvm = new JavaVmConfig();
        jvm.setJavaHome(javaHomeDir.getPath());

		JvmChecker checker = new JvmChecker(jvm);
		checker.setAllowAnyDir(true);
		checker.setCheckParent(true);
		checker.run();
		// If the directory fails the check, it is retried as a JDK holding its JRE in a jre
		// subdirectory; when that succeeds, jvm stays pointed at the jre path for the rest of the
		// run.
		if (!checker.isValid()) {
			jvm.setJavaHome(
					new File(javaHomeDir, "jre").getPath());
			checker.run();
		}
		if (!checker.isValid()) {
			Exception ex = checker.getException();
			System.err.println("Java home \"" + javaHomeDir.getPath() + "\" could not be checked.");
			if (ex != null) ex.printStackTrace(System.err);
			System.exit(1);
		}

		// createLaunchContext exits on a StartupException; the settings of the context supply the
		// library name used below.
		SessionFactory.JvmLaunchContext launchContext = createLaunchContext(jvm, forceJvmpi, useInterpreted);

		File libDir = FrontendApplication.getInstance().getDefaultPlatformDir(jvm);
		if (libDir == null) {
			System.err.println("This platform is not supported.");
			System.exit(1);
		}

		// The Windows short path form contains no spaces, which keeps the library path a single
		// token in the printed arguments.
		if (Platform.isWindows()) libDir = new File(FolderInfo.getShortPathName(libDir.getPath()));

		Platform3 platform = Platform3.current();
		String libraryFileName = platform.getLibraryFileName(launchContext.getSettings().getLibrary());
		// An agent library override replaces the computed library path entirely.
		String javaLibraryPath = FrontendApplication.getAgentLibraryOverride() != null ? FrontendApplication.getAgentLibraryOverride() : new File(libDir, libraryFileName).getPath();

		// jvm.isArchValid() is passed as allowLongDescriptor, so it alone decides whether the
		// 64-bit property is appended.
		String vmArgs = buildVmArgs(jvm, Platform3.current(), forceJvmpi, useInterpreted, jvm.isArchValid(), javaLibraryPath);
		if (useCache) {
			// Only freshly computed results are stored, and the whole file is rewritten, including
			// entries for other Java homes.
			properties.put(cacheKey(javaHomeDir, forceJvmpi, useInterpreted), vmArgs);
			storeCache(properties, cacheProperties);
		}
	}

	private static SessionFactory.JvmLaunchContext createLaunchContext(JavaVmConfig jvm, boolean forceJvmpi, boolean useInterpreted) {
		try {
			return new SessionFactory.JvmLaunchContext(jvm, forceJvmpi, useInterpreted);
		}
		catch (StartupException ex) {
			System.err.println(ex.getMessage());
			System.exit(1);
		}
		// Java requires a return here, although System.exit above does not return.
		return null;
	}

	private static Properties loadCache(File file) {
		Properties properties = new Properties();
		if (file.exists()) {
			try {
				// A missing or unreadable cache file yields an empty Properties, so the run
				// proceeds as a cache miss.
				properties.load(new FileInputStream(file));
			}
			catch (IOException e) {
				// ignore and return empty properties object
			}
		}
		return properties;
	}

	private static void storeCache(Properties properties, File file) {
		try {
			// Write failures are ignored; the arguments have already been printed, so only the
			// cache entry is lost.
			properties.store(new FileOutputStream(file), "zendeno arguments cache");
		}
		catch (IOException e) {
			// ignore
		}
	}

	private static boolean tryCached(Properties properties, File javaHomeDir, boolean forceJvmpi, boolean useInterpreted) {
		// The key is built by cacheKey, as in the store step of runLocal, so lookups and stores
		// match.
		String vmArgs = (String) properties.get(cacheKey(javaHomeDir, forceJvmpi, useInterpreted));
		if (vmArgs == null) return false;
		System.out.print(VMARGS_PREFIX);
		System.out.println(vmArgs);
		return true;
	}

	private static String cacheKey(File javaHomeDir, boolean forceJvmpi, boolean useInterpreted) {
		// The timestamp of the java binary is part of the key, so replacing the JVM at the same
		// path makes old entries stale; with no binary found it is 0. So is the agent library
		// override, which the arguments name instead of the installation's library.
		long javaBinaryTimestamp = javaBinaryTimestamp(javaHomeDir);
		// Example: Java home /opt/jdk, forceJvmpi false, useInterpreted true, binary modified at
		// 12345 and no override gives "/opt/jdk_false_true_12345_null", because a null override
		// concatenates as "null".
		return javaHomeDir.getPath() + "_" + forceJvmpi + "_" + useInterpreted + "_" + javaBinaryTimestamp + "_" + FrontendApplication.getAgentLibraryOverride();
	}

	private static long javaBinaryTimestamp(File javaHomeDir) {
		// Tries the Windows and Unix layouts of a JDK and of its nested JRE, then a bare java in
		// the directory itself; the first file that exists wins.
		File file = new File(javaHomeDir, "bin/java.exe");
		if (file.exists()) return file.lastModified();
		file = new File(javaHomeDir, "jre/bin/java.exe");
		if (file.exists()) return file.lastModified();
		file = new File(javaHomeDir, "bin/java");
		if (file.exists()) return file.lastModified();
		file = new File(javaHomeDir, "jre/bin/java");
		if (file.exists()) return file.lastModified();
		file = new File(javaHomeDir, "java");
		if (file.exists()) return file.lastModified();
		
		return 0;
	}

	private static void runRemote(String[] remoteArgs) {
		// Needs the mode word plus seven positional values, eight arguments in all.
		if (remoteArgs.length < 8) printUsage();
		
        FrontendApplication.loadRegistry();

		String platformDescriptor = remoteArgs[1];
		String vendorName = remoteArgs[2];
		String versionName = remoteArgs[3];
		boolean isJre = Boolean.valueOf(remoteArgs[4]).booleanValue();
		boolean isClassic = Boolean.valueOf(remoteArgs[5]).booleanValue();
		boolean forceJvmpi = Boolean.valueOf(remoteArgs[6]).booleanValue();
		boolean useInterpreted = Boolean.valueOf(remoteArgs[7]).booleanValue();
        JavaVmConfig jvm = new JavaVmConfig();
		
		jvm.setVendor(vendorName);
		jvm.setVersion(versionName);
		jvm.setJre(isJre);
		// Only Sun 1.3 versions get an explicit mode id, classic or interpreted by the classic_vm
		// flag; every other combination leaves the mode for buildVmArgs to resolve.
		if (versionName.startsWith("1.3") && vendorName.startsWith("Sun")) {
			if (isClassic) jvm.setModeId("classic"); else jvm.setModeId("interpreted");
		}
		
		JvmInterface iface;
		// Picks the interface by version prefix: 1.2 to 1.4 use JVMPI, 1.5 uses JVMPI only when
		// forced and JVMTI10 otherwise, and anything else gets JVMTI11 (e.g. 1.6.0). This
		// interface only names the agent library in libPath; buildVmArgs looks up its own
		// interface from the resolved mode.
		if (versionName.startsWith("1.2") || versionName.startsWith("1.3") || versionName.startsWith("1.4")
		 || (versionName.startsWith("1.5") && forceJvmpi)) {
			iface = JvmRegistry.getDefault().findInterface("JVMPI");
		}
		else if (versionName.startsWith("1.5")) {
			iface = JvmRegistry.getDefault().findInterface("JVMTI10");
		}
		else {
			iface = JvmRegistry.getDefault().findInterface("JVMTI11");
		}

		Platform3 platform = Platform3.fromName(platformDescriptor);
		// A descriptor without a hyphen is also tried as a plain OS name such as "windows";
		// hyphenated descriptors are only tried by full platform name.
		if (platform == null && platformDescriptor.indexOf('-') < 0) platform = Platform3.fromOsName(platformDescriptor);
		if (platform == null) {
			System.err.println("The platform \"" + platformDescriptor + "\" is not supported.");
			System.exit(1);
		}
		// The exact long descriptor selects the long form of the library directory and adds the
		// zendeno.64bit property.
		boolean allowLongDescriptor = platformDescriptor.equals(platform.getName(true));
		
		// Built with the target platform's separator and its form of a ZENDENO_HOME variable
		// reference, not from this machine's file system, because the arguments are used on the
		// remote platform.
		String libPath = platform.wrapEnvVar("ZENDENO_HOME") +
				platform.getFileSeparator() + "bin" +
				platform.getFileSeparator() + platform.getName(allowLongDescriptor) + 
				platform.getFileSeparator() + platform.getLibraryFileName(iface.getLibrary());

		if (FrontendApplication.getAgentLibraryOverride() != null) libPath = FrontendApplication.getAgentLibraryOverride();
		buildVmArgs(jvm, platform, forceJvmpi, useInterpreted, allowLongDescriptor, libPath);
	}
	
	/**
	 * Assembles the VM arguments from the given settings and prints them to standard output.
	 * @param jvm a JVM configuration
	 * @param platform the platform on which the JVM will run
	 * @param forceJvmpi <code>true</code> when a JVMPI mode is to be preferred
	 * @param useInterpreted <code>true</code> when the interpreted mode is to be used
	 * @param allowLongDescriptor <code>true</code> to add the <code>zendeno.64bit</code>
	 * system property to the arguments
	 * @param libPath the complete path of the profiling agent
	 * @return the assembled VM arguments
	 */
	private static String buildVmArgs(JavaVmConfig jvm, Platform3 platform, boolean forceJvmpi, boolean useInterpreted, boolean allowLongDescriptor, String libPath) {
		boolean isJre = jvm.isJre();
		JvmRegistry registry = JvmRegistry.getDefault();
		JvmVendor vendor = registry.findVendor(jvm.getVendor());
		if (vendor == null) {
			System.err.println("Vendor could not be found in registry.");
			System.exit(1);
		}
		
		// The version is matched by prefix of the configured version string.
		JvmVersion version = vendor.findVersionByPrefix(jvm.getVersion());
		if (version == null) {
			System.err.println("No version information for this vendor in registry.");
			System.exit(1);
		}

		JvmMode mode = null;
		// Forced JVMPI or interpreted modes are searched first. If an interpreted mode is wanted
		// and none meets both conditions, the search is repeated without the JVMPI condition. For
		// example, with both flags true and only an "interpreted" mode without JVMPI in its name,
		// that mode is found on the second pass.
		if (useInterpreted || forceJvmpi) {
			mode = findMode(forceJvmpi, useInterpreted, version, isJre);
			if (useInterpreted && mode == null) {
				mode = findMode(false, useInterpreted, version, isJre);
			}
		}
		// Otherwise falls back to the mode that the JVM config refers to, and then to the legacy
		// mode resolution.
		if (mode == null) {
			mode = version.findModeRef(jvm, isJre);
			if (mode == null) {
				mode = version.resolveLegacyMode(jvm, isJre);
			}
		}

		if (mode == null) {
			System.err.println("No JVM mode found for this version.");
			System.exit(1);
		}
		
		JvmInterface iface = registry.findInterfaceFor(version, mode);
		if (iface == null) {
			System.err.println("Profiling interface could not be found in registry.");
			System.exit(1);
		}
		
		
		// All three option groups go through the chosen mode's command builder with the same
		// platform and library path; empty groups are skipped below so that no extra spaces
		// appear.
		String modeOptions = mode.buildCommandWithoutPort(mode.getJvmOptions(), platform, libPath).trim();
		String versionOptions = mode.buildCommandWithoutPort(version.getSpecificJvmOptions(), platform, libPath).trim();
		String interfaceOptions = mode.buildCommandWithoutPort(FrontendApplication.adaptAgentOptions(iface.getOptions(), libPath), platform, libPath).trim();
		
		System.out.print(VMARGS_PREFIX);

		StringBuffer buffer = new StringBuffer();
		if (modeOptions.length() > 0) {
			appendSpace(buffer);
			buffer.append(modeOptions);
		}
		if (versionOptions.length() > 0) {
			appendSpace(buffer);
			buffer.append(versionOptions);
		}
		if (interfaceOptions.length() > 0) {
			appendSpace(buffer);
			buffer.append(interfaceOptions);
		}
		if (allowLongDescriptor) {
			appendSpace(buffer);
			buffer.append("-Djprofiler.64bit=true");
		}

		// The returned string is the same line that was printed, which runLocal stores in the
		// cache.
		System.out.println(buffer.toString());
		return buffer.toString();
	}
	
	private static void appendSpace(StringBuffer buffer) {
		// Adds one separating space, but never a leading one.
		if (buffer.length() > 0) buffer.append(' ');
	}

	private static JvmMode findMode(boolean forceJvmpi, boolean useInterpreted, JvmVersion version, boolean isJre) {
		// Returns the first mode (for a JRE or a JDK, per isJre) whose name contains each
		// requested marker; with both flags false the first mode matches.
		for (JvmMode mode : version.getModes(isJre)) {
			String modeStr = mode.getName();
			if (useInterpreted && modeStr.indexOf("interpreted") <= -1) continue;
			if (forceJvmpi && modeStr.indexOf("JVMPI") <= -1) continue;
			return mode;
		}
		
		return null;
	}

	private static void listPlatforms() {
		// Lists each platform by its long and its short name; in runRemote, allowLongDescriptor is
		// true only when the long name is given.
		System.err.println("The following plattform descriptors are recognized:");
		System.err.println();
		for (Platform3 platform : Platform3.ALL) {
			System.err.println(platform.getName(true));
			System.err.println(platform.getName(false));
		}
	}
	
	/**
	 * Exits with status 1, so callers treat this call as never returning.
	 */
	private static void printUsage() {
		System.err.println("usage: arguments local [-usecache] java_home use_jvmpi_for_15{false,true} use_interpreted{false,true}");
		System.err.println("    or arguments remote platform{windows,linux-x86, ...} java_vendor{Sun,IBM,Apple,..} java_version is_jre{false,true} classic_vm{false,true} use_jvmpi_for_15{false,true} use_interpreted{false,true}");
		System.err.println("    execute \"arguments platforms\" to print the list of platform descriptors");
		System.exit(1);
	}
}
