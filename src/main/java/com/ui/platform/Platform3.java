/*
 * Describes the target platforms and the conventions that differ between them: separators,
 * environment-variable syntax, native library names and script details. Ten shared instances stand
 * for the platforms, each holding a platform id and a directory name, and most answers are chosen
 * by identity comparison against those constants. current() maps the running system to one of them
 * through Platform's predicates, and fromName and fromOsName map names back. Several methods turn
 * an instance into a family code and pass it to Platform for JVM paths and options. Many other
 * public methods are alternate names that forward to a single method.
 */
package com.ui.platform;

import java.io.File;

public class Platform3 {

    /**
     * The constructor is private, so these ten are the only instances. getDisplayName and getCode
     * throw a RuntimeException for any instance their if-chains don't list.
     */
    public static Platform3 WINDOWS = new Platform3("windows-x64", "windows");
    public static Platform3 LINUX = new Platform3("linux-x64", "linux-x86");
    public static Platform3 LINUX_PPC = new Platform3("linux-ppc64", "linux-ppc");
    public static Platform3 SOLARIS_SPARC = new Platform3("solaris-sparcv9", "solaris-sparc");
    public static Platform3 SOLARIS_X64 = new Platform3("solaris-x64", "solaris-x86");
    public static Platform3 MACOS = new Platform3("macos", "macos");
    public static Platform3 HPUX_PARISC = new Platform3("hpux-parisc64", "hpux-parisc");
    public static Platform3 HPUX_IA64 = new Platform3("hpux-ia64w", "hpux-ia64n");
    public static Platform3 AIX = new Platform3("aix-ppc64", "aix-ppc");
    public static Platform3 FREEBSD = new Platform3("freebsd-x64", "freebsd-x86");
    /**
     * The platform whose native launchers take JVM options on the command line (with -J) rather
     * than through an environment variable.
     */
    public static Platform3 SPECIAL_PLATFORM = WINDOWS;
    /**
     * Lookup order for fromName and fromOsName: the first match in this order wins.
     */
    public static Platform3[] ALL = {WINDOWS, LINUX, LINUX_PPC, SOLARIS_SPARC, SOLARIS_X64, MACOS,
            HPUX_PARISC, HPUX_IA64, AIX, FREEBSD};
    /**
     * Refers to the same array object as ALL, so a change made through either one is seen through
     * both.
     */
    public static Platform3[] PLATFORMS = ALL;

    /**
     * Tests Platform's predicates in this order and returns the first match. isLinuxX86 and
     * isLinuxAmd64 both lead to LINUX, and a system that no predicate matches is also treated as
     * LINUX.
     */
    public static Platform3 current() {
        if (Platform.isWindows())
            return WINDOWS;
        else if (Platform.isLinuxX86() || Platform.isLinuxAmd64())
            return LINUX;
        else if (Platform.isLinuxPpc() || Platform.isLinuxPpc64())
            return LINUX_PPC;
        else if (Platform.isSolarisSparc() || Platform.isSolarisSparc64())
            return SOLARIS_SPARC;
        else if (Platform.isSolarisX86())
            return SOLARIS_X64;
        else if (Platform.isMacOs())
            return MACOS;
        else if (Platform.isHpUxParisc())
            return HPUX_PARISC;
        else if (Platform.isHpUxItanium())
            return HPUX_IA64;
        else if (Platform.isAix())
            return AIX;
        else if (Platform.isFreeBsd())
            return FREEBSD;
        else
            return LINUX;
    }

    /**
     * Matches s exactly against both the directory name and the platform id of each instance; for
     * example, "linux-x86" and "linux-x64" both give LINUX. Returns null when nothing matches. s
     * must not be null, because s.equals is called on it.
     */
    public static Platform3 fromName(String s) {
        for (Platform3 p3 : ALL)
            if (s.equals(p3.getName(false)) || s.equals(p3.getName(true)))
                return p3;
        return null;
    }

    /**
     * Compares s with getOsFamily(), which several instances share, so the first match in ALL
     * wins. "linux" gives LINUX and never LINUX_PPC, and "solaris" gives SOLARIS_SPARC. Returns
     * null when no family matches.
     */
    public static Platform3 fromOsName(String s) {
        for (Platform3 p3 : ALL)
            if (s.equals(p3.getOsFamily()))
                return p3;
        return null;
    }

    /**
     * platformId is what getName(true) returns. directoryName is what getName(false) returns, and
     * getOsFamily is derived from it.
     */
    private final String platformId, directoryName;

    private Platform3(String platformId, String directoryName) {
        this.platformId = platformId;
        this.directoryName = directoryName;
    }

    /**
     * Human-readable name, also returned by toString. The final throw is not reached for the ten
     * constants.
     */
    public String getDisplayName() {
        if (this == WINDOWS)
            return "Windows X86/AMD64";
        else if (this == LINUX)
            return "Linux X86/AMD64";
        else if (this == LINUX_PPC)
            return "Linux PPC";
        else if (this == SOLARIS_SPARC)
            return "Solaris Sparc 32bit/64bit";
        else if (this == SOLARIS_X64)
            return "Solaris X86/AMD64";
        else if (this == MACOS)
            return "Mac OS X";
        else if (this == HPUX_PARISC)
            return "HP-UX PA_RISC";
        else if (this == HPUX_IA64)
            return "HP-UX Itanium";
        else if (this == AIX)
            return "AIX";
        else if (this == FREEBSD)
            return "FreeBSD X86/AMD64";
        else
            throw new RuntimeException();
    }

    /**
     * Family code passed to Platform's JRE-path, JVM-directory and JVM-option lookups.
     * Architectures of one family share a code: LINUX and LINUX_PPC both give 2, and both Solaris
     * constants give 3.
     */
    public int getCode() {
        if (this == WINDOWS)
            return 1;
        else if (this == LINUX || this == LINUX_PPC)
            return 2;
        else if (this == SOLARIS_SPARC || this == SOLARIS_X64)
            return 3;
        else if (this == MACOS)
            return 4;
        else if (this == HPUX_PARISC || this == HPUX_IA64)
            return 5;
        else if (this == AIX)
            return 6;
        else if (this == FREEBSD)
            return 7;
        else
            throw new RuntimeException();
    }

    public String getName(boolean osArch) {
        return osArch ? platformId : directoryName;
    }

    /**
     * Part of the directory name before the first '-', or the whole name when it has no '-'. For
     * example, "hpux-parisc" gives "hpux" and "macos" stays "macos".
     */
    public String getOsFamily() {
        String name = getName(false);
        int pos = name.indexOf('-');
        if (pos > -1)
            return name.substring(0, pos);
        else
            return name;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    /**
     * Windows scripts read a variable as %NAME%, other shells as $NAME. For example, "HOME"
     * becomes "$HOME" on LINUX.
     */
    public String wrapEnvVar(String s) {
        if (this == WINDOWS)
            return "%" + s + "%";
        else
            return "$" + s;
    }

    public String getFileSeparator() {
        if (this == WINDOWS)
            return "\\";
        else
            return "/";
    }

    public String getPathSeparator() {
        if (this == WINDOWS)
            return ";";
        else
            return ":";
    }

    /**
     * Fixed default directory: a Windows program folder, a folder under /Applications for Mac OS
     * X, and a directory under /opt for every other platform.
     */
    public String getDefaultInstallDir() {
        if (this == WINDOWS)
            return "C:\\Program Files\\jprofiler";
        else if (this == MACOS)
            return "/Applications/ZendeNo";
        else
            return "/opt/zendeno";
    }

    public boolean isWindows() {
        return this == WINDOWS;
    }

    /**
     * Families that span two constants are tested against both of them.
     */
    public boolean isLinux() {
        return this == LINUX || this == LINUX_PPC;
    }

    public boolean isSolaris() {
        return this == SOLARIS_SPARC || this == SOLARIS_X64;
    }

    public boolean isMacOs() {
        return this == MACOS;
    }

    public boolean isHpUx() {
        return this == HPUX_PARISC || this == HPUX_IA64;
    }

    public boolean isAix() {
        return this == AIX;
    }

    public boolean isFreeBsd() {
        return this == FREEBSD;
    }

    /**
     * These three lookups go by family code, so both Solaris constants, for example, get the same
     * JRE path, JVM directory and default options.
     */
    public String getJrePath() {
        return Platform.getJrePath(getCode());
    }

    public String getJvmDir() {
        return Platform.getJvmDir(getCode());
    }

    public String[] getDefaultJvmOptions() {
        return Platform.getDefaultJvmOptions(getCode());
    }

    public String getUserConfigPath() {
        // The path keeps an unexpanded variable reference, %USERPROFILE% or $HOME, together with
        // the platform's own separators.
        if (this == WINDOWS)
            return "%USERPROFILE%\\.zendeno6\\config.xml";
        else
            return "$HOME/.zendeno6/config.xml";
    }

    @SuppressWarnings("SMI_SUSPICIOUS_METHOD_INVOCATION")
    public String toPlatformPath(String filePath) {
        // Replaces the running JVM's separator with this platform's. On a Windows host,
        // "lib\agent" for LINUX becomes "lib/agent". When host and target use the same separator,
        // the path is unchanged, and a '/' in a path on a Windows host stays as it is.
        return filePath.replace(File.separatorChar, getFileSeparator().charAt(0));
    }

    /**
     * Example with "agent": "agent.dll" on Windows, "libagent.jnilib" on Mac OS X, "libagent.sl"
     * on HPUX_PARISC, and "libagent.so" on every other platform, HPUX_IA64 included.
     */
    public String getLibraryFileName(String libraryName) {
        if (this == WINDOWS)
            return libraryName + ".dll";
        else if (this == MACOS)
            return "lib" + libraryName + ".jnilib";
        else if (this == HPUX_PARISC)
            return "lib" + libraryName + ".sl";
        else
            return "lib" + libraryName + ".so";
    }

    /**
     * getCurrent, findPlatform and findPlatformLoose are alternate names for current, fromName and
     * fromOsName, with the same null results.
     */
    public static Platform3 getCurrent() {
        return current();
    }

    public static Platform3 findPlatform(String s) {
        return fromName(s);
    }

    public static Platform3 findPlatformLoose(String s) {
        return fromOsName(s);
    }

    /**
     * The platforms a remote machine may have.
     */
    public static Platform3[] getRemotePlatforms() {
        return ALL;
    }

    /**
     * getDescriptor and getPlatformId are forms of getName; getProductName gives the same text as
     * getDisplayName.
     */
    public String getDescriptor(boolean osArch) {
        return getName(osArch);
    }

    public String getPlatformId() {
        return getName(true);
    }

    public String getProductName() {
        return getDisplayName();
    }

    /**
     * Scripts for this platform are batch files run by the Windows command shell.
     */
    public boolean isWindowsShell() {
        return this == WINDOWS;
    }

    public String getSeparator() {
        return getFileSeparator();
    }

    public String fileSeparator() {
        return getFileSeparator();
    }

    public String pathSeparator() {
        return getPathSeparator();
    }

    /**
     * Line ending for generated text: CR LF for Windows, LF for every other platform.
     */
    public String getLineSeparator() {
        return this == WINDOWS ? "\r\n" : "\n";
    }

    /**
     * A reference to the environment variable in a script, e.g. %NAME% or $NAME.
     */
    public String getEnvironmentValue(String name) {
        return wrapEnvVar(name);
    }

    /**
     * Name of the native library search-path variable: PATH on Windows, DYLD_LIBRARY_PATH on Mac
     * OS X, SHLIB_PATH for both HP-UX constants, LIBPATH on AIX, and LD_LIBRARY_PATH for the rest.
     */
    public String getLibraryPathVariable() {
        if (this == WINDOWS) return "PATH";
        if (this == MACOS) return "DYLD_LIBRARY_PATH";
        if (this == HPUX_PARISC || this == HPUX_IA64) return "SHLIB_PATH";
        if (this == AIX) return "LIBPATH";
        return "LD_LIBRARY_PATH";
    }

    public String getClasspathVariable() {
        return "CLASSPATH";
    }

    /**
     * The command that sets an environment variable in a script, followed by the name.
     */
    public String getEnvPrefix() {
        return this == WINDOWS ? "set " : "export ";
    }

    /**
     * The library path variable as a script reads it.
     */
    public String getEnvVariable() {
        // For example, "%PATH%" on Windows and "$LD_LIBRARY_PATH" on LINUX.
        return wrapEnvVar(getLibraryPathVariable());
    }

    public String getCommentPrefix() {
        // getDefaultComment returns this same marker: "rem" for Windows batch files and "#"
        // otherwise. No blank follows the marker.
        return this == WINDOWS ? "rem" : "#";
    }

    public String getDefaultComment() {
        return getCommentPrefix();
    }

    /**
     * The argument in double quotes when it holds a blank.
     */
    public String quote(String argument) {
        // Only the space character triggers quoting, not a tab. For example, "C:\Program Files"
        // gains quotes, while "a\tb" does not.
        return argument.indexOf(' ') >= 0 ? "\"" + argument + "\"" : argument;
    }

    public String[] getScriptExtensions() {
        // A new array is built on each call, so callers may change it. Windows lists "bat" before
        // "cmd".
        return this == WINDOWS ? new String[]{"bat", "cmd"} : new String[]{"sh"};
    }

    /**
     * The directory below the installation's bin directory that holds this platform's native
     * libraries: getName(osArch), e.g. "linux-x64".
     */
    public String getJavaBinaryName(boolean osArch) {
        return getName(osArch);
    }

    /**
     * The agent library's file name in that directory (see getLibraryFileName).
     */
    public String getProfilingLibraryPath(String libraryName) {
        return getLibraryFileName(libraryName);
    }
}
