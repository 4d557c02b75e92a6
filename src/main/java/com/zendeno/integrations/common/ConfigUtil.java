package com.zendeno.integrations.common;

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
 * This is a utility class that is used by the IDE integrations.
 * It provides access to the configuration parameters stored in zendeno.properties 
 * as well as various utilities to make working with ZendeNo easier.
 */
public class ConfigUtil {
    
    /** name of configuration file. */
    public static final String ZENDENO_PROPERTIES = "zendeno.properties";
    /** key for desktop identifier. */
    public static final String ZENDENO_IDENTIFIER = "zendenoIdentifier";
    /** key for ZendeNo executable. */
    public static final String ZENDENO_EXECUTABLE = "zendenoExecutable";
    /** key for version timestamp. */
    public static final String TIMESTAMP = "timestamp";
    
    private static final String URL_FILE_PREFIX = "file:";
    private static final String URL_JAR_PREFIX = "jar:file:";
    
    private static final String OS_NAME = System.getProperty("os.name").toLowerCase();
    private static final String OS_ARCH = System.getProperty("os.arch").toLowerCase();
    
    private static Map envVars;
    
    /**
     * Return a property from the configuration file.
     * @param key key of property, which should be a Java identifier
     * @return the property or null if it doesn't exist
     */
    public static String getProperty(String key) {
        return getProperty(ZENDENO_PROPERTIES, key);
    }

    /**
     * Set a property in the configuration file.
     * The property file is searched for in the code base directory of
     * <code>ConfigUtil</code> and then in its parent directories.
     * If no zendeno.properties file could be found, a new one will be created in the
     * code base directory. An existing value for the key is overwritten.
     * @param key key of property, which should be a Java identifier
     * @param value value of key
     */
    public static void setProperty(String key, String value) {
    	setProperty(ZENDENO_PROPERTIES, key, value);
	}

    /**
     * Get the ZendeNo desktop identifier.
     * @return ZendeNo desktop identifier
     * @see #getProperty(String) 
     */
    public static String getIdentifier() {
        return getProperty(ZENDENO_IDENTIFIER);
    }

    /**
     * Set the ZendeNo desktop identifier.
     * @param identifier ZendeNo desktop identifier to set
     * @see #setProperty(String, String)
     */
    public static void setIdentifier(String identifier) {
        setProperty(ZENDENO_IDENTIFIER, identifier);
    }

    /**
     * Return path to ZendeNo executable.
     * @return path to ZendeNo executable
     */
    public static String getExecutable() {
    	return getProperty(ZENDENO_EXECUTABLE);
    }

    /**
     * Set path to ZendeNo executable.
     * @param executable path to ZendeNo executable to set
     */
    public static void setExecutable(String executable) {
        setProperty(ZENDENO_EXECUTABLE, executable);
    }
    
    /**
     * Return agent jar to use for attach
     * @return agent jar
     */
    public static String getAgentJar() {
        return new File(getProfilerDir(), "agent.jar").getAbsolutePath();
    }

    /**
     * Return java.library.path to use for attach using the 32 bit platform directory.
     * @return java.library.path to use for attach
     */
    public static String getLibraryPath() {
    	return new File(getProfilerDir(), getPlatformDescriptor(false)).getAbsolutePath();
    }
    
    /**
     * Return java.library.path to use for attach.
     * @param is64Bit default is64Bit flag
     * @return java.library.path to use for attach
     */
    public static String getLibraryPath(boolean is64Bit) {
    	return new File(getProfilerDir(), getPlatformDescriptor(is64Bit)).getAbsolutePath();
    }
    
    /**
     * Return whether the vm parameters have the 64 bit arch.
     * @param vmParams the command line arguments for the JVM
     * @return true, if the 64 bit architecture should be used for attach
     */
    public static boolean is64Bit(String vmParams) {
    	return vmParams.indexOf("-Djprofiler.64bit=true") >= 0;
    }
    
    /**
     * Return platform descriptor.
     * @param is64Bit default is64Bit flag
     * @return platform descriptor, e.g. "linux-x86"
     */
    public static String getPlatformDescriptor(boolean is64Bit) {
        if (isWindows()) {
            return is64Bit ? "windows-x64" : "windows";
        } else if (isMacOS()) {
            return "macos";
        } else if (isLinux() && isX86()) {
            return is64Bit ? "linux-x64" : "linux-x86";
        } else if (isSolaris() && OS_ARCH.startsWith("sparc")) {
            return is64Bit ? "solaris-sparcv9" : "solaris-sparc";
        } else if (isSolaris() && isX86()) {
            return is64Bit ? "solaris-x64" : "solaris-x86";
        } else if (isAix()) {
            return is64Bit ? "aix-ppc64" : "aix-ppc";
        } else if (isHpux() && OS_ARCH.startsWith("pa_risc")) {
            return is64Bit ? "hpux-parisc64" : "hpux-parisc";
        } else {
            return "unknown";
        }
    }
    
    private static boolean isX86() {
        return OS_ARCH.startsWith("x86") || OS_ARCH.startsWith("i386") || OS_ARCH.startsWith("amd64");
    }
    
    /**
     * Compute ZendeNo installation directory given ZendeNo executable.
     * @param executable name of ZendeNo executable
     * @return the ZendeNo installation directory
     */
    public static String getZendeNoInstallationDirectory(String executable) {
        File zendenoDir = new File(executable).getParentFile();
        if (isMacOS()) zendenoDir = zendenoDir.getParentFile();
        return zendenoDir.getPath();
    }
    
    /**
     * Return whether the given parameter is likely to be a JAVA_HOME.
     * The return value does not guarantee that the candidate is really a JAVA_HOME,
     * there are some basic structure checks.
     * @param javaHome candidate string for a JAVA_HOME
     * @return true, if javaHome is likely to be a JAVA_HOME
     */
    public static boolean isJavaHomeCandidate(String javaHome) {
        if (javaHome == null) {
            return false;
        }
        File parentDir = new File(javaHome);
        if (!parentDir.exists()) {
            return false;
        }
        File binDir = new File(parentDir, "bin");
        if (!binDir.exists()) {
            return false;
        }
        String executableName = isWindows() ? "java.exe" : "java";
        File javaExecutable = new File(binDir, executableName);
        return javaExecutable.exists();
    }
    
    /**
     * Return name of the environment variable that is used for library lookup.
     * @return name of native library path variable
     */
    public static String getNativePathVariableName() {
        if (isWindows()) {
            return "PATH";
        } else if (isMacOS()) {
            return "DYLD_LIBRARY_PATH";
        } else if (isHpux()) {
            return "SHLIB_PATH";
        } else {
            return "LD_LIBRARY_PATH";
        }
    }
    
    /**
     * Return the code base of a class. If the class is in a jar file, return the jar file location.
     * Otherwise return the root dir of the class files.
     * @param type a JVM type
     * @return the code base of the class type
     */
    public static File getClassLocation(Class type) {
        // A leading slash makes getResource resolve the name from the class path root rather than
        // relative to the package, e.g. "/com/zendeno/integrations/common/ConfigUtil.class".
        String name = '/' + type.getName().replace('.', '/') + ".class";
        String path = type.getResource(name).toString();
        
        // For "jar:file:/a/b.jar!/com/.../ConfigUtil.class" this keeps "/a/b.jar", the text
        // between the prefix and the last '!'.
        if (path.startsWith(URL_JAR_PREFIX)) {
            path = path.substring(URL_JAR_PREFIX.length(), path.lastIndexOf('!'));
        } else if (path.startsWith(URL_FILE_PREFIX)) {
            path = path.substring(URL_FILE_PREFIX.length(), path.length() - name.length());
        }

        // Only "%20" is turned back into a space; other percent escapes in the URL stay as they
        // are. Each pass searches from the start again after replacing.
        for (int pos = path.indexOf("%20"); pos >= 0; pos = path.indexOf("%20")) {
            path = path.substring(0, pos) + ' ' + path.substring(pos + 3);
        }
        
        return new File(path);
    }

    /**
     * Return whether the given parameter is the name of an executable.
     * @param candidate a string
     * @return true, if candidate is a valid executable name
     */
    public static boolean isExecutableCandidate(String candidate) {
        return candidate.equals(getExecutableName());
    }
    
    /**
     * Return the first ZendeNo executable found.
     * 
     * The locations searched are:
     * <ol>
     *  <li>A platform specific directory (PROGRAMFILES, /Applications or /opt).</li>
     *  <li>The entries of the PATH environment variable.</li>
     * </ol>
     * For each location and its parent directories, the relative path
     * zendeno4/bin/[macos/]executable is checked.
     * 
     * @return location of the first executable candidate found, or a '.' file object, if nothing was found
     */
    public static File findExecutableCandidate() {
        Set done = new HashSet();
        
        String path = "zendeno4" + File.separatorChar + "bin";
        if (isMacOS()) path += File.separatorChar + "macos";
        String suffix = path + File.separatorChar + getExecutableName();
        
        List locations = getCandidateLocations();
        
        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i) == null) continue;
            File location = new File((String) locations.get(i)).getAbsoluteFile();
            // Parents already visited through an earlier location are skipped, so walking up from
            // many PATH entries checks each shared ancestor once.
            while (location != null && !done.contains(location)) {
                File candidate = new File(location, suffix);
                if (candidate.exists()) return candidate;
                done.add(location);
                location = location.getParentFile();
            }
        }
        
        // Callers get the current directory, not null, when nothing is found.
        return new File(".").getAbsoluteFile();
    }

    /**
     * Get the environment variable map.
     * @return the environment variable map
     */
    public static Map getEnvironmentVariables() {
        // The map is filled lazily on first use and kept for the life of the class; later
        // environment changes are not seen.
        if (envVars == null) {
            readEnvironment();
        }
        return envVars;
    }
    
    /**
     * Return whether the current operating system of the JVM is Windows.
     * @return true, if Windows OS
     */
    public static boolean isWindows() {
        return OS_NAME.startsWith("win");
    }

    /**
     * Return whether the current operating system of the JVM is a Windows 9x version or Windows ME.
     * @return true, if one of Windows 9x or Windows ME
     */
    public static boolean isWindows9x() {
        return OS_NAME.startsWith("windows 9") || OS_NAME.startsWith("windows me");
    }

    /**
     * Return whether the current operating system of the JVM is Mac OS.
     * @return true, if Mac OS
     */
    public static boolean isMacOS() {
        return OS_NAME.startsWith("mac");
    }

    /**
     * Return whether the current operating system of the JVM is Linux.
     * @return true, if Linux
     */
    public static boolean isLinux() {
        return OS_NAME.startsWith("linux");
    }

    /**
     * Return whether the current operating system of the JVM is Solaris.
     * @return true, if Solaris
     */
    public static boolean isSolaris() {
        return OS_NAME.startsWith("sunos");
    }
    
    /**
     * Return whether the current operating system of the JVM is HP/UX.
     * @return true, if HP/UX
     */
    public static boolean isHpux() {
        return OS_NAME.startsWith("hp-ux");
    }
    
    public static boolean isAix() {
        return OS_NAME.toLowerCase().equals("aix");
    }
    
    /**
     * Return the name of the ZendeNo executable for the current operating system of the JVM.
     * The names are zendeno for Unix OS, zendeno.sh for Mac OS and zendeno.exe for Windows.
     * @return the name of the ZendeNo executable
     */
    public static String getExecutableName() {
        String executable = "zendeno";
        
        if (isWindows()) {
            executable = "zendeno.exe";
        } else if (isMacOS()) {
            executable = "zendeno.sh";
        }
        
        return executable;
    }

    /**
     * Ask the user to choose a ZendeNo executable in a file chooser.
     * @param initialPath initial directory in the file chooser
     * @param parent parent component for the dialog
     * @return location of the ZendeNo executable chosen by the user or null, if the user
     * did not chose an executable
     */
    public static File chooseExecutable(String initialPath, Component parent) {
    	JFileChooser fileChooser = new JFileChooser(initialPath);
        fileChooser.setDialogTitle("Choose ZendeNo executable");
        final String executableName = getExecutableName();
        fileChooser.setFileFilter(new FileFilter() {
        	public boolean accept(File file) {
		        return file.isDirectory() || file.getName().equals(executableName);
            }
        	
        	public String getDescription() {
        		return "ZendeNo executables (" + executableName + ")";
            }
        });

        if (fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
        	return fileChooser.getSelectedFile();
        } else {
            return null;
        }
    }
    
    /**
     * Split command line arguments in a command line into individual 
     * parameters. Handle quoted params.
     * @param list empty list to append the arguments to
     * @param arguments command line to process
     */
    public static void splitupArguments(List list, String arguments) {
        // Returning the delimiters as tokens lets spaces and quotes be told apart from argument
        // text.
        StringTokenizer tokenizer = new StringTokenizer(arguments, " \"", true);
        boolean insideQuotes = false;
        
        StringBuffer argument = new StringBuffer();
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token.equals("\"")) {
                // A closing quote ends the argument even without a following space, so "a"b yields
                // "a" and "b". An empty pair of quotes adds nothing.
                if (insideQuotes && argument.length() > 0) {
                    list.add(argument.toString());
                    argument.setLength(0);
                }
                insideQuotes = !insideQuotes;
            } else if (token.equals(" ")) {
                if (insideQuotes) {
                    argument.append(" ");
                } else if (argument.length() > 0) {
                    list.add(argument.toString());
                    argument.setLength(0);
                }
            } else {
                argument.append(token);
            }
        }
        // Text left after the last token, including an unterminated quote, is still added as the
        // final argument.
        if (argument.length() > 0) {
            list.add(argument.toString());
        }
    }

    private static String getProperty(String name, String key) {
        // When no file is found, findProperties returns null, loadProperties swallows the failure
        // and the lookup runs on an empty Properties, so the result is null.
        return loadProperties(findProperties(name)).getProperty(key);
    }
    
    private static void setProperty(String name, String key, String value) {
        File file = findProperties(name);
        // With no existing file, a new one is created in the plugin directory, the same place the
        // upward search starts.
        if (file == null) {
        	file = new File(getPluginDir(), name);
        }

        Properties properties = loadProperties(file);
        properties.setProperty(key, value);
        storeProperties(properties, file);
    }
        
    /**
     * Searches from the plugin directory upward to the file system root and returns the nearest
     * match.
     */
    private static File findProperties(String name) {
        File dir = getPluginDir();
        
        while (dir != null) {
            File file = new File(dir, name); 
            if (file.exists()) return file;
            dir = dir.getParentFile();
        }
        
        return null;
    }
    
    /**
     * Read failures of any kind yield an empty Properties instead of an exception.
     */
    private static Properties loadProperties(File file) {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (Exception e) {}
        return properties;
    }
    
    private static void storeProperties(Properties properties, File file) {
        // The whole file is rewritten, so comments and the order of entries in an existing file
        // are not kept.
        try (FileOutputStream out = new FileOutputStream(file)) {
            properties.store(out,  null);
        } catch (Exception e) {}
    }
    
    private static File getPluginDir() {
        File dir = getClassLocation(ConfigUtil.class);
        // A jar location is a file, so its containing directory is used; a class directory is used
        // directly.
        return dir.isDirectory() ? dir : dir.getParentFile();
    }

    private static File getProfilerDir() {
        String executable = getExecutable();
        // Without a configured executable, paths resolve against the current working directory.
        return executable != null ? new File(getZendeNoInstallationDirectory(executable)) : new File(".");
    }

    private static List getCandidateLocations() {
        List locations = new ArrayList();
        
        Map env = getEnvironmentVariables();
        
        if (isWindows()) {
            locations.add(env.get("PROGRAMFILES"));
        } else if (isMacOS()) {
            locations.add("/Applications");
        } else {
            locations.add("/opt");
        }
        
        String path = (String) env.get("PATH");
        if (path != null) {
            // Empty PATH entries become empty strings, which resolve to the current directory.
            locations.addAll(Arrays.asList(path.split(File.pathSeparator)));
        }
        
        return locations;
    }

    /**
     * Runs an external command and parses "NAME=value" lines. This avoids System.getenv, which is
     * not usable on every JVM this targets.
     */
    private synchronized static void readEnvironment() {
        envVars = new HashMap();
        
        try {
            String[] cmd;
            if (isWindows9x()) {
                cmd = new String[] {"command.com", "/c", "set" };
            } else if (isWindows()) {
                cmd = new String[] {"cmd", "/c", "set" };
            } else {
                cmd = new String[] {"/usr/bin/env" };
            }
    
            Process process = Runtime.getRuntime().exec(cmd);
            if (process != null) {
                InputStream in = process.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The whole output is read before waitFor, so the child never blocks on a full
                // pipe.
                int data = in.read();
                while (data >= 0) {
                    out.write(data);
                    data = in.read();
                }
                if (process.waitFor() >= 0) {
                    BufferedReader reader = new BufferedReader(new StringReader(out.toString()));
                    String line = reader.readLine();
                    while (line != null) {
                        int pos = line.indexOf('=');
                        // A line without '=' or starting with '=' is skipped. Only the first '='
                        // splits, so values may contain '='.
                        if (pos > 0) {
                            // Names are upper-cased so lookups like "PATH" match regardless of
                            // platform case.
                            envVars.put(line.substring(0, pos).toUpperCase(), line.substring(pos + 1));
                        }
                        line = reader.readLine();
                    }
                }
            }
        } catch (Throwable e) {
            // do not handle - the environment map will be empty, that's OK
        }
    }

}
