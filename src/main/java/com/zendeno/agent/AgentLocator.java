/*
 * Finds where the agent's classes were loaded from and works out which platform is running. A
 * static initializer takes this class's own resource URL, percent-decodes it and splits a jar: or
 * file: URL into a containing directory and the jar file or class directory, caching both along
 * with a jar flag. If any step fails, those fields stay null and the flag stays false. The os.name
 * and os.arch properties are read once, and small predicates pair an OS test with an architecture
 * test to choose a platform name, a native library file name and the library search path variable.
 */
package com.zendeno.agent;

import java.io.File;
import java.net.URL;

/**
 * Locates the agent and determines the current platform.
 */
public class AgentLocator {

	private static final String OS_WINDOWS = "windows";
	private static final String OS_WINDOWS_X64 = "windows-x64";
	private static final String OS_LINUX_X86 = "linux-x86";
	private static final String OS_LINUX_X64 = "linux-x64";
	private static final String OS_SOLARIS_SPARC = "solaris-sparc";
	private static final String OS_SOLARIS_SPARCV9 = "solaris-sparcv9";
	private static final String OS_SOLARIS_X86 = "solaris-x86";
	private static final String OS_SOLARIS_X64 = "solaris-x64";
	private static final String OS_MACOS = "macos";
	private static final String OS_HPUX_PARISC = "hpux-parisc";
	private static final String OS_HPUX_PARISC64 = "hpux-parisc64";
	private static final String OS_HPUX_IA64N = "hpux-ia64n";
	private static final String OS_HPUX_IA64W = "hpux-ia64w";
	private static final String OS_AIX_PPC = "aix-ppc";
	private static final String OS_AIX_PPC64 = "aix-ppc64";
	private static final String OS_FREEBSD_X86 = "freebsd-x86";
	private static final String OS_FREEBSD_X64 = "freebsd-x64";
	private static final String OS_LINUX_PPC = "linux-ppc";
	private static final String OS_LINUX_PPC64 = "linux-ppc64";

	private static final String FILE_PROTOCOL_PREFIX = "file:";
	private static final String JAR_PROTOCOL_PREFIX = "jar:file:";

	private static final String OS_NAME_PROPERTY = "os.name";
	private static final String OS_ARCH_PROPERTY = "os.arch";

	/**
	 * Captured once when the class loads, so every predicate below sees the same values for the
	 * life of the JVM.
	 */
	private static final String osName = System.getProperty(OS_NAME_PROPERTY);
	private static final String osArch = System.getProperty(OS_ARCH_PROPERTY);

	/**
	 * The directory which contains the agent
	 */
	private static File agentDirectory;

	/**
	 * If the agent is contained in a directory, then this is the directory itself.
	 * If it is in a jar file, then it is the jar file.
	 */
	private static File agentLocation;

	/**
	 * Quick check if the agent is in a jar file or not.
	 */
	private static boolean inJar;

	static {
		// Runs before any getter can be reached, so the location fields are already settled, or
		// left null, by the first call.
		initLocations();
	}

	/**
	 * Returns the directory which contains the agent.
	 */
	public static File getAgentDirectory() {
		return agentDirectory;
	}

	/**
	 * Returns the location of the agent. If in a jar file, then it is the jar file.
	 * Otherwise, it's the directory containing our classes.
	 */
	public static File getAgentLocation() {
		return agentLocation;
	}

	/**
	 * True when the front end runs as a managed remote process, set by the system property
	 * zendeno.managedRemote; such processes pick random ports and load snapshots at once.
	 */
	public static boolean isManagedRemote() {
		return Boolean.getBoolean("zendeno.managedRemote");
	}

	public static boolean isInJar() {
		return inJar;
	}

	/**
	 * Returns the native library name that is specific to the
	 * current platform. Note that this returns only the name, but
	 * not a path.
	 */
	public static String getNativeLibraryFileName(String nativeLibraryName) {
		// Example for the name foo: foo.dll on Windows, libfoo.jnilib on macOS, libfoo.sl on
		// PA-RISC HP-UX, and libfoo.so everywhere else, including HP-UX on IA64.
		if (isWindows()) {
			return new StringBuffer().append(nativeLibraryName).append(".dll").toString();
		} else if (isMacOS()) {
			return new StringBuffer().append("lib").append(nativeLibraryName).append(".jnilib").toString();
		} else if (isHpUxParisc() || isHpUxParisc64()) {
			return new StringBuffer().append("lib").append(nativeLibraryName).append(".sl").toString();
		} else {
			return new StringBuffer().append("lib").append(nativeLibraryName).append(".so").toString();
		}
	}

	public static String getPlatformName() {
		// Checks run in a fixed order and the first match wins; a known OS on an architecture not
		// tested here, such as AIX on something other than ppc or ppc64, falls through to unknown.
		if (isWindowsX86()) {
			return OS_WINDOWS;
		} else if (isWindowsX64()) {
			return OS_WINDOWS_X64;
		} else if (isLinuxX86()) {
			return OS_LINUX_X86;
		} else if (isLinuxX64()) {
			return OS_LINUX_X64;
		} else if (isLinuxPpc()) {
			return OS_LINUX_PPC;
		} else if (isLinuxPpc64()) {
			return OS_LINUX_PPC64;
		} else if (isSolarisSparc()) {
			return OS_SOLARIS_SPARC;
		} else if (isSolarisSparcV9()) {
			return OS_SOLARIS_SPARCV9;
		} else if (isSolarisX86()) {
			return OS_SOLARIS_X86;
		} else if (isSolarisX64()) {
			return OS_SOLARIS_X64;
		} else if (isFreeBSDX86()) {
			return OS_FREEBSD_X86;
		} else if (isFreeBSDX64()) {
			return OS_FREEBSD_X64;
		} else if (isMacOS()) {
			return OS_MACOS;
		} else if (isHpUxParisc()) {
			return OS_HPUX_PARISC;
		} else if (isHpUxParisc64()) {
			return OS_HPUX_PARISC64;
		} else if (isHpUxIa64N()) {
			return OS_HPUX_IA64N;
		} else if (isHpUxIa64W()) {
			return OS_HPUX_IA64W;
		} else if (isAixPpc()) {
			return OS_AIX_PPC;
		} else if (isAixPpc64()) {
			return OS_AIX_PPC64;
		} else {
			return "unknown";
		}
	}

	/**
	 * Returns the name of the environment variable that contains the library search path.
	 */
	public static String getLibraryPathVariable() {
		// HP-UX maps to SHLIB_PATH on every architecture, and any OS not named here, such as
		// Linux, Solaris or FreeBSD, falls back to LD_LIBRARY_PATH.
		if (isWindows()) {
			return "PATH";
		} else if (isMacOS()) {
			return "DYLD_LIBRARY_PATH";
		} else if (isHpUx()) {
			return "SHLIB_PATH";
		} else if (isAix()) {
			return "LIBPATH";
		} else {
			return "LD_LIBRARY_PATH";
		}
	}

	private static boolean isAix() {
		// Exact, case-sensitive match, unlike the prefix tests used for Linux, Windows and macOS.
		return osName.equals("AIX");
	}

	private static boolean isAixPpc64() {
		return isAix() && isPpc64();
	}

	private static boolean isAixPpc() {
		return isAix() && isPpc();
	}

	public static boolean isSunOS() {
		return osName.equals("SunOS");
	}

	public static boolean isSolarisSparc() {
		return isSunOS() && osArch.equals("sparc");
	}

	public static boolean isSolarisSparcV9() {
		return isSunOS() && osArch.equals("sparcv9");
	}

	public static boolean isSolarisX86() {
		return isSunOS() && isX86();
	}

	public static boolean isSolarisX64() {
		return isSunOS() && isAmd64();
	}

	public static boolean isFreeBSD() {
		return osName.equals("FreeBSD");
	}

	public static boolean isFreeBSDX86() {
		return isFreeBSD() && isX86();
	}

	public static boolean isFreeBSDX64() {
		return isFreeBSD() && isAmd64();
	}

	public static boolean isLinux() {
		// Case-insensitive prefix match, so any os.name that starts with linux in any letter case
		// qualifies.
		return osName.toLowerCase().startsWith("linux");
	}

	public static boolean isLinuxX86() {
		return isLinux() && isX86();
	}

	public static boolean isLinuxPpc() {
		return isLinux() && isPpc();
	}

	public static boolean isLinuxPpc64() {
		return isLinux() && isPpc64();
	}

	public static boolean isLinuxX64() {
		return isLinux() && isAmd64();
	}

	public static boolean isWindows() {
		return osName.toLowerCase().startsWith("win");
	}

	public static boolean isWindowsX64() {
		return isWindows() && isAmd64();
	}

	public static boolean isWindowsX86() {
		return isWindows() && isX86();
	}

	public static boolean isMacOS() {
		return osName.toLowerCase().startsWith("mac");
	}

	public static boolean isWindows9x() {
		// These version tests are case-sensitive prefix matches on the whole os.name and ignore
		// the architecture.
		return osName.startsWith("Windows 98") || osName.startsWith("Windows 95") || osName.startsWith("Windows Me");
	}

	public static boolean isWindows2000OrXp() {
		return osName.startsWith("Windows 2000") || osName.startsWith("Windows XP");
	}

	public static boolean isHpUx() {
		return osName.equals("HP-UX");
	}

	private static boolean isHpUxIa64N() {
		return isHpUx() && osArch.equals("IA64N");
	}

	private static boolean isHpUxIa64W() {
		return isHpUx() && osArch.equals("IA64W");
	}

	public static boolean isHpUxParisc() {
		return isHpUx() && osArch.equals("PA_RISC2.0");
	}
	
	public static boolean isHpUxParisc64() {
		return isHpUx() && osArch.equals("PA_RISC2.0W");
	}

	private static boolean isX86() {
		// Matches any arch string containing 86, such as x86, i386 or i686; amd64 contains no 86
		// and is caught only by isAmd64.
		return osArch.indexOf("86") > -1;
	}

	private static boolean isAmd64() {
		return osArch.equals("amd64");
	}

	private static boolean isPpc() {
		return osArch.equals("ppc");
	}

	private static boolean isPpc64() {
		return osArch.equals("ppc64");
	}

	/**
	 * Derives both locations from the URL of this class file. Example:
	 * jar:file:/a/agent.jar!/com/zendeno/agent/AgentLocator.class is cut to
	 * jar:file:/a/agent.jar!, giving location /a/agent.jar and directory /a. A URL of the form
	 * file:/a/classes/... gives /a/classes for both. Any failure returns early, leaving the fields
	 * null and inJar false.
	 */
	private static void initLocations() {
		String classResourceName = new StringBuffer().append(AgentLocator.class.getName().replace('.', '/')).append(".class").toString();
		// Passes only the simple file name, which Class.getResource resolves relative to this
		// class's package.
		URL locatorClassResourceURL = getClassResource(classResourceName.substring(classResourceName.lastIndexOf('/') + 1));
		if (locatorClassResourceURL == null) {
			return;
		}
		String locatorClassResource = locatorClassResourceURL.toString();
		// The extra minus one also drops the separator before the package path, such as the slash
		// after the jar's exclamation mark.
		String agentURLString = locatorClassResource.substring(0, locatorClassResource.lastIndexOf(classResourceName) - 1);
		// Decoding comes before the prefix tests so that escapes such as %20 in the path become
		// real characters in the File names.
		String decodedString = decodePercentEncoding(agentURLString);

		String agentLocationString;
		String dirOrJarFileString;
		if (decodedString.startsWith(JAR_PROTOCOL_PREFIX)) {
			inJar = true;
			// Strips the jar:file: prefix and the trailing exclamation mark, leaving the path of
			// the jar file.
			agentLocationString = decodedString.substring(JAR_PROTOCOL_PREFIX.length(), decodedString.length() - 1);
			// The backslash fallback covers paths with Windows separators; with no separator at
			// all there is no directory to take, so the method gives up.
			int lastSlashIndex = decodedString.lastIndexOf('/');
			if (lastSlashIndex == -1) {
				lastSlashIndex = decodedString.lastIndexOf('\\');
			}
			if (lastSlashIndex == -1) {
				return;
			}
			dirOrJarFileString = decodedString.substring(JAR_PROTOCOL_PREFIX.length(), lastSlashIndex);
		} else if (decodedString.startsWith(FILE_PROTOCOL_PREFIX)) {
			inJar = false;
			// For a class directory, the directory and the location are the same path.
			dirOrJarFileString = decodedString.substring(FILE_PROTOCOL_PREFIX.length());
			agentLocationString = dirOrJarFileString;
		} else {
			// Unknown format
			return;
		}
		agentDirectory = new File(dirOrJarFileString);
		agentLocation = new File(agentLocationString);
	}

	/**
	 * Any exception from the lookup becomes null, which makes initLocations leave the locations
	 * unset.
	 */
	private static URL getClassResource(String classResourceName) {
		try {
			return AgentLocator.class.getResource(classResourceName);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Decodes %XX escapes and joins UTF-8 sequences of two or three bytes into one char, copying
	 * other characters unchanged. Example: %C3%A9 gives c=0xC3 and c2=0xA9, so (0x03<<6)|0x29 =
	 * 0xE9. Likewise %E2%82%AC gives (0x2<<12)|(0x02<<6)|0x2C = 0x20AC.
	 */
	private static String decodePercentEncoding(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length();) {
			char c = s.charAt(i);
			if (c == '%') {
				try {
					c = parseHexChar(s, i);
					i += 3;
					// A lead byte with the high bit set picks the multi-byte path from its top
					// four bits.
					if ((c & 0x80) != 0) { // it's UTF-8
						switch (c >> 4) {
							case 0xc: case 0xd:
								char c2 = parseHexChar(s, i);
								i += 3;
								c = (char)(((c & 0x1f) << 6) | (c2 & 0x3f));
								break;

							case 0xe:
								c2 = parseHexChar(s, i);
								i += 3;
								char c3 = parseHexChar(s, i);
								i += 3;
								c = (char)(((c & 0x0f) << 12) | ((c2 & 0x3f) << 6) | (c3 & 0x3f));
								break;

							// Lead bytes from 0x80 to 0xBF, and from 0xF0 up, which would start a
							// four-byte sequence, are rejected.
							default:
								// Illegal byte
								throw new IllegalArgumentException();
						}
					}
				} catch (NumberFormatException e) {
					// Illegal hex number
					throw new IllegalArgumentException();
				}
			} else {
				i++;
			}
			sb.append(c);
		}
		return sb.toString();
	}

	private static char parseHexChar(String s, int i) {
		// Reads the two hex digits after the percent sign at index i, which is why callers advance
		// i by three per escape.
		return (char)Integer.parseInt(s.substring(i + 1, i + 3), 16);
	}
}
