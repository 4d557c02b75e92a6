package com.zendeno.integrations.launcher;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Utility class for launching ZendeNo.
 */
public class ZendeNoLauncher
{
    public static final String PROPERTIES_FILE_NAME = "zendeno.properties";

    public static final String IDENTIFIER_KEY = "zendenoIdentifier";
    public static final String EXECUTABLE_KEY = "zendenoExecutable";
    public static final String TIMESTAMP_KEY = "timestamp";

    private static final String FILE_URL_PREFIX = "file:";
    private static final String JAR_URL_PREFIX = "jar:file:";
    private static final String CODE_SOURCE_PREFIX = "code-source:";

    /**
     * Read once at class load; a missing os.name or os.arch property fails class initialization.
     * Lowercased so every OS and architecture check can compare against lowercase prefixes.
     */
    private static final String OS_NAME = System.getProperty("os.name").toLowerCase();
    private static final String OS_ARCH = System.getProperty("os.arch").toLowerCase();

    /**
     * Lazily filled by loadEnvironment on first call to getEnvironment. Keys are upper-cased
     * variable names and values are raw strings.
     */
    private static Map environment;

    /**
     * Read a value from the properties file. This can be used to query for the zendeno executable
     * or identifier.
     *
     * @param key property key
     * @return property value, null if the property cannot be found
     */
    public static String readProperty(String key)
    {
        // Looks only in the nearest zendeno.properties found walking up from this class's
        // location. A missing or unreadable file yields null, not an exception.
        return getPropertyValue(PROPERTIES_FILE_NAME, key);
    }

    /**
     * Write a value to the properties file.
     *
     * @param key property key
     * @param value property value
     */
    public static void writeProperty(String key, String value)
    {
        // Writes to the nearest existing properties file, or creates one next to this class's
        // location. I/O failures are ignored silently.
        saveProperty(PROPERTIES_FILE_NAME, key, value);
    }

    /**
     * Retrieve the identifier for this integration. The file is searched in the current location as
     * well as all parent directories.
     *
     * @return identifier, null if the property cannot be found
     */
    public static String getIdentifier()
    {
        return readProperty(IDENTIFIER_KEY);
    }

    /**
     * Store the integration identifier in the properties file in the current path or one of its
     * parent directories. If the file cannot be found, it is stored in the current location.
     *
     * @param identifier identifier
     */
    public static void setIdentifier(String identifier)
    {
        writeProperty(IDENTIFIER_KEY, identifier);
    }

    /**
     * Get the binary of the ZendeNo executable to use.
     *
     * @return path to the executable to use, null if not found
     */
    public static String getExecutablePath()
    {
        return readProperty(EXECUTABLE_KEY);
    }

    /**
     * Store the path to the executable to use.
     *
     * @param path path to the executable
     */
    public static void setExecutablePath(String path)
    {
        writeProperty(EXECUTABLE_KEY, path);
    }

    /**
     * Get the agent jar file of ZendeNo.
     *
     * @return path of the agent jar file
     */
    public static String getAgentJarPath()
    {
        // Without a configured executable this resolves against ".", the process working
        // directory, not the install directory.
        return new File(getExecutableDirectory(), "agent.jar").getAbsolutePath();
    }

    /**
     * Get the 32 bit agent library directory of ZendeNo.
     *
     * @return 32 bit agent library directory
     */
    public static String getDefaultAgentLibraryPath()
    {
        return new File(getExecutableDirectory(), getPlatformDirectory(false)).getAbsolutePath();
    }

    /**
     * Get the agent library directory of ZendeNo.
     *
     * @param is64Bit true, if the 64bit agent should be used (otherwise the 32bit agent is used)
     * @return agent library directory
     */
    public static String getAgentLibraryPath(boolean is64Bit)
    {
        return new File(getExecutableDirectory(), getPlatformDirectory(is64Bit)).getAbsolutePath();
    }

    /**
     * Check if the JVM arguments contain the -Djprofiler.64bit=true flag.
     *
     * @param jvmArguments the JVM arguments
     * @return true, if the -Djprofiler.64bit=true flag is set
     */
    public static boolean has64BitFlag(String jvmArguments)
    {
        // Plain substring match, so "-Djprofiler.64bit=true" anywhere in the string counts, even
        // inside a longer token. A null argument throws.
        return jvmArguments.indexOf("-Djprofiler.64bit=true") >= 0;
    }

    /**
     * Get the platform directory name on the current platform.
     *
     * @param is64Bit true, if the 64 bit agent should be used (otherwise the 32 agent is used)
     * @return name of the agent library directory
     */
    public static String getPlatformDirectory(boolean is64Bit)
    {
        // Order matters: OS checks run first, and the generic HP-UX branch must follow the PA-RISC
        // one so PA-RISC is not reported as ia64. macOS ignores the 64-bit flag because only one
        // directory name is used.
        if (isWindows())
        {
            return is64Bit ? "windows-x64" : "windows";
        }
        else if (isMac())
        {
            return "macos";
        }
        else if (isLinux() && isX86Arch())
        {
            return is64Bit ? "linux-x64" : "linux-x86";
        }
        else if (isLinux() && isPpcArch())
        {
            return is64Bit ? "linux-ppc64" : "linux-ppc";
        }
        else if (isSolaris() && OS_ARCH.startsWith("sparc"))
        {
            return is64Bit ? "solaris-sparcv9" : "solaris-sparc";
        }
        else if (isSolaris() && isX86Arch())
        {
            return is64Bit ? "solaris-x64" : "solaris-x86";
        }
        else if (isAix())
        {
            return is64Bit ? "aix-ppc64" : "aix-ppc";
        }
        else if (isHpUx() && OS_ARCH.startsWith("pa_risc"))
        {
            return is64Bit ? "hpux-parisc64" : "hpux-parisc";
        }
        else if (isHpUx())
        {
            return is64Bit ? "hpux-ia64w" : "hpux-ia64n";
        }
        else if (isFreeBsd())
        {
            return is64Bit ? "freebsd-x64" : "freebsd-x86";
        }
        else
        {
            return "unknown";
        }
    }

    /**
     * Check if the architecture is an x86 architecture.
     *
     * @return true, if the architecture is x86.
     */
    private static boolean isX86Arch()
    {
        // "amd64" is the os.arch value many JVMs report for 64-bit x86, so it must be listed
        // alongside "x86" and "i386".
        return OS_ARCH.startsWith("x86") || OS_ARCH.startsWith("i386") || OS_ARCH.startsWith("amd64");
    }

    /**
     * Check if the architecture is an PowerPC architecture.
     *
     * @return true, if the architecture is PowerPC.
     */
    private static boolean isPpcArch()
    {
        return OS_ARCH.startsWith("ppc");
    }

    /**
     * Get the bin directory of ZendeNo given a full path to the binary. On Mac OS, the binary
     * resides in a subdirectory of the bin directory.
     *
     * @param executablePath full path to the binary of ZendeNo (obtained from
     * {@link #getExecutablePath()})
     * @return the bin directory
     */
    public static String getInstallDirectory(String executablePath)
    {
        // A path with no parent component (for example a bare "zendeno") gives a null parent
        // here and a NullPointerException below.
        File parentFile = new File(executablePath).getParentFile();
        if (isMac())
        {
            // On Mac the executable sits one level deeper (bin/macos/zendeno.sh), so one extra
            // level is removed to reach bin. For example, /x/bin/macos/zendeno.sh gives /x/bin.
            parentFile = parentFile.getParentFile();
        }
        return parentFile.getPath();
    }

    /**
     * Check whether the given path points to a directory that is a valid Java home.
     *
     * @param javaHome Java home
     * @return true, if the directory contains a valid JVM
     */
    public static boolean isValidJavaHome(String javaHome)
    {
        if (javaHome == null)
        {
            return false;
        }

        // javaHome file exists and there is a "bin" directory with a java executable inside the directory

        File homeDir = new File(javaHome);
        if (!homeDir.exists())
        {
            return false;
        }

        File binDir = new File(homeDir, "bin");
        if (!binDir.exists())
        {
            return false;
        }

        // Java executable name
        String java;
        if (isWindows())
        {
            java = "java.exe";
        }
        else
        {
            java = "java";
        }

        // check whether the Java executable exists within the bin directory
        File javaFile = new File(binDir, java);
        return javaFile.exists();
    }

    /**
     * Get the name of the environment variable that describes the path to the native libraries.
     *
     * @return name of the environment variable
     */
    public static String getLibraryPathVariable()
    {
        if (isWindows())
        {
            return "PATH";
        }
        else if (isMac())
        {
            return "DYLD_LIBRARY_PATH";
        }
        else if (isHpUx())
        {
            return "SHLIB_PATH";
        }
        else
        {
            return "LD_LIBRARY_PATH";
        }
    }

    /**
     * Locate the file or jar file which a class is loaded from.
     *
     * @param clazz the class to locate
     * @return jar or directory in which the class file is loaded
     */
    public static File getClassLocation(Class clazz)
    {
        // The leading '/' makes getResource resolve the name from the classpath root instead of
        // relative to the class's package. For example, a.B becomes "/a/B.class".
        String name = '/' + clazz.getName().replace('.', '/') + ".class";
        // If the resource cannot be found, getResource returns null and this line throws.
        String location = clazz.getResource(name).toString();

        // The JAR prefix must be tested before FILE_URL_PREFIX, because "jar:file:" does not start
        // with "file:" but the URL forms overlap in meaning. The last '!' separates the jar path
        // from the entry path.
        if (location.startsWith(JAR_URL_PREFIX))
        {
            int lastBangIndex = location.lastIndexOf('!');
            // For example, "jar:file:/x/a.jar!/a/B.class" becomes "/x/a.jar".
            location = location.substring(JAR_URL_PREFIX.length(), lastBangIndex);
        }
        else if (location.startsWith(FILE_URL_PREFIX))
        {
            // Strips the class's own relative path, leaving the classpath directory. For example,
            // "file:/x/classes/a/B.class" becomes "/x/classes".
            location = location.substring(FILE_URL_PREFIX.length(), location.length() - name.length());
        }
        else if (location.startsWith(CODE_SOURCE_PREFIX))
        {
            location = location.substring(CODE_SOURCE_PREFIX.length(), location.length() - name.length());
        }

        // replace space characters in the file name
        int space = location.indexOf("%20");
        while (space >= 0)
        {
            location = new StringBuffer().append(location.substring(0, space)).append(' ')
                    .append(location.substring(space + 3)).toString();
            space = location.indexOf("%20");
        }
        return new File(location);
    }

    /**
     * Check whether the basename of a file matches the ZendeNo executable name.
     * 
     * @param name file name
     * @return true if name matches the executable
     */
    public static boolean isExecutableName(String name)
    {
        return name.equals(ZendeNoLauncher.getExecutableName());
    }

    /**
     * Attempt to find the ZendeNo binary on the system. Searches common installation locations
     * and the entries of the PATH, walking up their parent directories looking for a zendeno6
     * directory containing the executable.
     *
     * @return path to the executable, the current directory if the executable cannot be located
     */
    public static File findExecutable()
    {
        // Parent chains from different roots often share ancestors. The visited set stops each
        // directory from being probed twice.
        Set visited = new HashSet();
        // The search target is the relative path zendeno6/bin[/macos]/<executable>, tested under
        // each directory and each of its ancestors.
        String binPath = new StringBuffer().append("zendeno6").append(File.separatorChar)
                .append("bin").toString();
        if (isMac())
        {
            binPath = new StringBuffer().append(binPath).append(File.separatorChar).append("macos").toString();
        }
        String zendenoExe = new StringBuffer().append(binPath).append(File.separatorChar)
                .append(getExecutableName()).toString();

        List roots = getSearchRoots();
        for (int i = 0; i < roots.size(); i++)
        {
            // PROGRAMFILES may be absent from the environment, which puts a null root in the list.
            if (roots.get(i) != null)
            {
                File location = new File((String) roots.get(i)).getAbsoluteFile();
                while (location != null && !visited.contains(location))
                {
                    File exe = new File(location, zendenoExe);
                    if (exe.exists())
                    {
                        return exe;
                    }
                    visited.add(location);
                    location = location.getParentFile();
                }
            }
        }

        // fall back to the current directory
        return new File(".").getAbsoluteFile();
    }

    /**
     * Get a Map of environment variables. The map contains environment variables keyed in upper
     * case (makes handling windows environment variables easier).
     *
     * @return Map of environment variables
     */
    public static Map getEnvironment()
    {
        // Not synchronized: concurrent first calls may each load the environment. loadEnvironment
        // itself is synchronized, so one load completes before the next starts.
        if (environment == null)
        {
            loadEnvironment();
        }
        return environment;
    }

    /**
     * Test whether the OS is Windows or not. This includes Windows 9x as well.
     *
     * @return <code>true</code> if the current OS is Windows
     */
    public static boolean isWindows()
    {
        // Also true for the Windows 9x/Me names checked by isWindows9x.
        return OS_NAME.startsWith("win");
    }

    /**
     * Test whether the OS is Windows 95, 98 or Me.
     *
     * @return <code>true</code> if the current OS is Windows 9x or Me
     */
    public static boolean isWindows9x()
    {
        return OS_NAME.startsWith("windows 9") || OS_NAME.startsWith("windows me");
    }

    /**
     * Test whether the OS is MacOS.
     *
     * @return <code>true</code> if the current OS is MacOS
     */
    public static boolean isMac()
    {
        return OS_NAME.startsWith("mac");
    }

    /**
     * Test whether the OS is Linux.
     *
     * @return <code>true</code> if the current OS is Linux
     */
    public static boolean isLinux()
    {
        return OS_NAME.startsWith("linux");
    }

    /**
     * Test whether the OS is Solaris.
     *
     * @return <code>true</code> if the current OS is Solaris
     */
    public static boolean isSolaris()
    {
        return OS_NAME.startsWith("sunos");
    }

    /**
     * Test whether the OS is HP/UX.
     *
     * @return <code>true</code> if the current OS is HP/UX
     */
    public static boolean isHpUx()
    {
        return OS_NAME.startsWith("hp-ux");
    }

    /**
     * Test whether the OS is AIX.
     *
     * @return <code>true</code> if the current OS is AIX
     */
    public static boolean isAix()
    {
        // OS_NAME is already lowercase, so this is an exact match against "aix". Longer names such
        // as "aix 5" would not match.
        return OS_NAME.toLowerCase().equals("aix");
    }

    /**
     * Test whether the OS is FreeBSD.
     *
     * @return <code>true</code> if the current OS is FreeBSD
     */
    public static boolean isFreeBsd()
    {
        return OS_NAME.toLowerCase().equals("freebsd");
    }

    /**
     * Get the name of the ZendeNo executable for the current OS.
     *
     * @return the name of the ZendeNo executable
     */
    public static String getExecutableName()
    {
        String exe = "zendeno";
        if (isWindows())
        {
            exe = "zendeno.exe";
        }
        else if (isMac())
        {
            exe = "zendeno.sh";
        }
        return exe;
    }

    /**
     * Open a dialog that allows choosing the binary of ZendeNo to launch.
     *
     * @param current current executable
     * @param parent parent component for dialog
     * @return selected executable, null if the dialog has been cancelled
     */
    public static File chooseExecutable(String current, Component parent)
    {
        JFileChooser fileChooser = new JFileChooser(current);
        fileChooser.setDialogTitle("Choose ZendeNo executable");
        final String executableName = ZendeNoLauncher.getExecutableName();
        FileFilter fileFilter = new FileFilter()
        {
            public boolean accept(File f)
            {
                return f.isDirectory() || f.getName().equals(executableName);
            }

            public String getDescription()
            {
                return new StringBuffer().append("ZendeNo executables (").append(executableName).append(")").toString();
            }
        };
        fileChooser.setFileFilter(fileFilter);
        if (fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
        {
            return fileChooser.getSelectedFile();
        }
        return null;
    }

    /**
     * Parse a command line into individual command line arguments. Handles quotation marks.
     *
     * @param arguments List that will hold the command line arguments (a List of String objects)
     * @param commandLine the command line
     */
    public static void parseArguments(List arguments, String commandLine)
    {
        // Delimiters are returned as tokens so that quotes and spaces can drive the state machine.
        // Runs of unquoted spaces collapse into nothing.
        StringTokenizer tokenizer = new StringTokenizer(commandLine, " \"", true);
        boolean escape = false;
        StringBuffer token = new StringBuffer();
        while (tokenizer.hasMoreTokens()) {
            String chunk = tokenizer.nextToken();
            if (chunk.equals("\"")) {
                // A closing quote ends the token, so "a b" yields one argument containing the
                // space. An empty pair of quotes yields no argument. Text directly before an
                // opening quote merges into the quoted token.
                if (escape && token.length() > 0) {
                    arguments.add(token.toString());
                    token.setLength(0);
                }
                escape = !escape;
            } else if (chunk.equals(" ")) {
                if (escape) {
                    token.append(" ");
                } else {
                    if (token.length() > 0) {
                        arguments.add(token.toString());
                        token.setLength(0);
                    }
                }
            } else {
                token.append(chunk);
            }
        }
        // An unterminated quote still emits whatever has been collected, spaces included.
        if (token.length() > 0) {
            arguments.add(token.toString());
        }
    }

    /**
     * Read a properties file in the directory of the jar or the nearest parent directory
     * and return the value of one of the properties.
     *
     * @param name the name of the properties file
     * @param propertyName the property to read from the file
     * @return the property value
     */
    private static String getPropertyValue(String name, String propertyName)
    {
        return loadProperties(findFileInParents(name)).getProperty(propertyName);
    }

    /**
     * Store the given property/value pair in a properties file.
     *
     * @param propertyFileName the name of the properties file
     * @param propertyName the property to add/change in the file
     * @param propertyValue the value to store for the given property
     */
    private static void saveProperty(String propertyFileName, String propertyName, String propertyValue)
    {
        File propertyFile = findFileInParents(propertyFileName);
        if (propertyFile == null)
        {
            // No existing file anywhere up the tree, so a new one is created beside this class's
            // jar or class directory.
            propertyFile = new File(getLocationDirectory(), propertyFileName);
        }

        Properties p = loadProperties(propertyFile);
        p.setProperty(propertyName, propertyValue);
        storeProperties(p, propertyFile);
    }

    /**
     * Search for a file in the same directory as the jar or one of its parent directories.
     *
     * @param propertyFileName the name of the properties file
     * @return the nearest properties file or null if it was not found
     */
    private static File findFileInParents(String propertyFileName)
    {
        File location = getLocationDirectory();
        while (location != null)
        {
            File propertyFile = new File(location, propertyFileName);
            if (propertyFile.exists())
            {
                return propertyFile;
            }
            location = location.getParentFile();
        }
        return null;
    }

    /**
     * Load properties from a file.
     *
     * @param propertyFile the properties file
     * @return loaded properties
     */
    private static Properties loadProperties(File propertyFile)
    {
        Properties p = new Properties();
        try
        {
            // The stream is never closed here. A null or missing file leaves the returned
            // Properties empty.
            p.load(new FileInputStream(propertyFile));
        }
        catch (Exception e)
        {
            // NOP
        }
        return p;
    }

    /**
     * Store properties to a file.
     *
     * @param p the properties to store
     * @param propertyFile the file to store the properties in
     */
    private static void storeProperties(Properties p, File propertyFile)
    {
        try
        {
            // The null comment still makes store write a timestamp header line. All existing keys
            // are rewritten, and the stream is never closed.
            p.store(new FileOutputStream(propertyFile), null);
        }
        catch (Exception e)
        {
            // NOP
        }
    }

    /**
     * Get the directory from which this class is loaded.
     *
     * @return the directory of the jar or class files
     */
    private static File getLocationDirectory()
    {
        File jar = getClassLocation(ZendeNoLauncher.class);
        // When loaded from class directories the location is itself the directory. When loaded
        // from a jar, it is the jar's folder.
        return jar.isDirectory() ? jar : jar.getParentFile();
    }

    /**
     * Get the bin directory of the configured executable.
     *
     * @return bin directory of the configured executable or "." if there is no configured executable
     */
    private static File getExecutableDirectory()
    {
        String executablePath = getExecutablePath();
        return executablePath != null ? new File(getInstallDirectory(executablePath)) : new File(".");
    }

    /**
     * Get the root locations to search for ZendeNo on this system.
     *
     * @return List of locations (list of String)
     */
    private static List getSearchRoots()
    {
        List roots = new ArrayList();

        Map environment = getEnvironment();
        if (isWindows())
        {
            roots.add(environment.get("PROGRAMFILES"));
        }
        else if (isMac())
        {
            roots.add("/Applications");
        }
        else
        {
            roots.add("/opt");
        }
        String path = (String) environment.get("PATH");
        if (path != null)
        {
            // Empty PATH segments become "" roots, which resolve to the working directory when the
            // search makes them absolute.
            roots.addAll(Arrays.asList(path.split(File.pathSeparator)));
        }

        return roots;
    }

    /**
     * Read environment variables. Run the appropriate command depending on the operating system
     * and save the result in a Map.
     */
    private static synchronized void loadEnvironment()
    {
        // Assigned before the load so that a failed command leaves an empty map rather than null,
        // and getEnvironment does not retry on every call.
        environment = new HashMap();

        try
        {
            String[] command;
            // Windows 9x must be checked first, because isWindows is also true there and cmd would
            // not exist.
            if (isWindows9x())
            {
                command = new String[]{"command.com", "/c", "set"};
            }
            else if (isWindows())
            {
                command = new String[]{"cmd", "/c", "set"};
            }
            else
            {
                command = new String[]{"/usr/bin/env"};
            }
            Process process = Runtime.getRuntime().exec(command);
            if (process != null)
            {
                InputStream inputStream = process.getInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                // The output is drained fully before waitFor, so a full stdout pipe cannot block
                // the child process. stderr is not read.
                int c = inputStream.read();
                while (c >= 0)
                {
                    buffer.write(c);
                    c = inputStream.read();
                }

                // Every normal exit code is at least 0, so this accepts any exit status.
                if (process.waitFor() >= 0)
                {
                    BufferedReader reader = new BufferedReader(new StringReader(buffer.toString()));
                    String line = reader.readLine();
                    while (line != null)
                    {
                        int eq = line.indexOf('=');
                        // Requiring eq > 0 skips lines with no '=' and lines starting with '='
                        // (such as Windows drive entries like "=C:=..."). Continuation lines of
                        // multi-line values are also dropped.
                        if (eq > 0)
                        {
                            // Upper-casing the keys lets lookups like "PATH" match Windows "Path".
                            // On Unix, variables that differ only in case overwrite one another.
                            environment.put(line.substring(0, eq).toUpperCase(), line.substring(eq + 1));
                        }

                        line = reader.readLine();
                    }
                }
            }
        }
        catch (Throwable t)
        {
        // NOP
        }
    }
}
