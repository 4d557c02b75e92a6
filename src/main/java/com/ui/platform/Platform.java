package com.ui.platform;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Facts about the machine the program runs on (operating system, architecture, screen, look and
 * feel) and the ways to hand work to it: opening URLs and mails, running commands.
 */
public class Platform {

    public static final String PATH_SEPARATOR = File.pathSeparator;

    /**
     * Read once at class load. The empty default makes every check answer false rather than fail
     * on null.
     */
    private static final String OS_NAME = System.getProperty("os.name", "");
    private static final String OS_ARCH = System.getProperty("os.arch", "");

    /**
     * The command that opens URLs; empty means the desktop's browser. "$URL" in the command is
     * replaced with the URL, otherwise the URL is appended.
     */
    private static String browserCommand = "";

    private Platform() {
    }

    /**
     * Loads the native libraries the platform code needs.
     */
    public interface Loader {
        void load();
    }

    /**
     * Something could not be started.
     */
    public static class LaunchException extends Exception {
        public LaunchException(String message) {
            super(message);
        }
    }

    public static class BrowserException extends LaunchException {
        public BrowserException(String message) {
            super(message);
        }
    }

    public static class BrowserOpenException extends BrowserException {
        public BrowserOpenException(String message) {
            super(message);
        }
    }

    public static class CommandException extends LaunchException {
        public CommandException(String message) {
            super(message);
        }
    }

    // operating system and architecture

    public static boolean isWindows() {
        // Matches every os.name that begins with "Windows", such as "Windows 10".
        return OS_NAME.startsWith("Windows");
    }

    public static boolean isWindowsXp() {
        return OS_NAME.equals("Windows XP");
    }

    /**
     * Windows versions before 2000, whose path can't be changed per user.
     */
    public static boolean isLegacyWindows() {
        return OS_NAME.equals("Windows 95") || OS_NAME.equals("Windows 98") || OS_NAME.equals("Windows Me")
                || OS_NAME.equals("Windows NT");
    }

    public static boolean isMac() {
        return OS_NAME.startsWith("Mac");
    }

    public static boolean isMacOs() {
        return isMac();
    }

    public static boolean isMacOS() {
        return isMac();
    }

    public static boolean isUnix() {
        // Anything that is neither Windows nor Mac counts as Unix, including an empty os.name.
        return !isWindows() && !isMac();
    }

    public static boolean isLinux() {
        return OS_NAME.startsWith("Linux");
    }

    public static boolean isLinuxX86() {
        return isLinux() && isX86();
    }

    public static boolean isLinuxAmd64() {
        return isLinux() && isAmd64();
    }

    public static boolean isLinuxPpc() {
        return isLinux() && OS_ARCH.equals("ppc");
    }

    public static boolean isLinuxPpc64() {
        // startsWith covers "ppc64" and "ppc64le"; isLinuxPpc needs exactly "ppc", so the two
        // never overlap.
        return isLinux() && OS_ARCH.startsWith("ppc64");
    }

    public static boolean isSolarisSparc() {
        return isSolaris() && OS_ARCH.equals("sparc");
    }

    public static boolean isSolarisSparc64() {
        return isSolaris() && OS_ARCH.equals("sparcv9");
    }

    public static boolean isSolarisX86() {
        // Both 32 bit and 64 bit x86 count.
        return isSolaris() && (isX86() || isAmd64());
    }

    public static boolean isHpUxParisc() {
        return OS_NAME.startsWith("HP-UX") && OS_ARCH.startsWith("PA_RISC");
    }

    public static boolean isHpUxItanium() {
        return OS_NAME.startsWith("HP-UX") && OS_ARCH.startsWith("IA64");
    }

    public static boolean isAix() {
        return OS_NAME.startsWith("AIX");
    }

    public static boolean isFreeBsd() {
        return OS_NAME.startsWith("FreeBSD");
    }

    private static boolean isSolaris() {
        return OS_NAME.startsWith("SunOS") || OS_NAME.startsWith("Solaris");
    }

    private static boolean isX86() {
        return OS_ARCH.equals("x86") || OS_ARCH.equals("i386") || OS_ARCH.equals("i486") || OS_ARCH.equals("i586")
                || OS_ARCH.equals("i686");
    }

    private static boolean isAmd64() {
        // The same architecture under its two os.arch names.
        return OS_ARCH.equals("amd64") || OS_ARCH.equals("x86_64");
    }

    /**
     * Whether a JVM of the given os.arch can be profiled here: one of the machine's own
     * architecture, or a 32 bit x86 JVM on a 64 bit x86 machine.
     */
    public static boolean isArchSupported(String arch) {
        // A null arch is never supported.
        if (arch == null) return false;
        if (arch.equals(OS_ARCH)) return true;
        // Any name beginning with "i" and ending with "86" counts as x86: "i386" and "i686" do,
        // "ia64" doesn't.
        boolean x86 = arch.equals("x86") || arch.startsWith("i") && arch.endsWith("86");
        boolean amd64 = arch.equals("amd64") || arch.equals("x86_64");
        // On an amd64 machine "x86", "i686" and "x86_64" pass; on an x86 machine "amd64" fails.
        return isAmd64() && (x86 || amd64) || isX86() && x86;
    }

    public static boolean isJava6() {
        // Only versions reported as "1.6..." match; a version such as "11.0.2" never does.
        return System.getProperty("java.version", "").startsWith("1.6");
    }

    /**
     * Old Mac JVMs (before Java 6) need the JVM options of earlier releases.
     */
    public static boolean needsLegacyHandling() {
        return isMac() && System.getProperty("java.version", "").startsWith("1.5");
    }

    public static boolean hasMacWebStart() {
        return isMac() && new File("/System/Library/Frameworks/JavaVM.framework/Resources/MacOS/javaws").exists();
    }

    /**
     * The name of this platform: "windows", "macos", "linux-x64" ... as used by the directories of
     * the native libraries; with osArch, the name with the architecture of the running JVM.
     */
    public static String getPlatformName(boolean osArch) {
        return Platform3.current().getName(osArch);
    }

    /**
     * The part of a native library's file name that marks the platform it is built for.
     */
    public static String getPlatformTag() {
        return getPlatformName(true);
    }

    /**
     * The product code by platform: "windows", "macos" or "unix"; with osArch, the platform name
     * with architecture.
     */
    public static String getProductCode(boolean osArch) {
        if (osArch) return getPlatformName(true);
        return isWindows() ? "windows" : isMac() ? "macos" : "unix";
    }

    /**
     * The installation directory, given by the zendeno.home system property or else the directory
     * above the one the program's classes are loaded from.
     */
    public static File getHomeDir() {
        String home = System.getProperty("zendeno.home");
        // An empty property counts as unset.
        if (home != null && home.length() > 0) {
            return new File(home);
        }
        try {
            // The code source is a jar or a classes directory; for a jar the directory holding it
            // is used.
            File codeLocation = new File(Platform.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            File dir = codeLocation.isFile() ? codeLocation.getParentFile() : codeLocation;
            File parent = dir == null ? null : dir.getParentFile();
            // Example: /opt/app/lib/app.jar gives /opt/app. Without a parent, the code location
            // itself is returned.
            return parent == null ? codeLocation : parent;
        } catch (Exception e) {
            // Any failure, such as a missing code source or a location that isn't a file URI,
            // falls back to the working directory.
            return new File(System.getProperty("user.dir"));
        }
    }

    /**
     * The directory of the native libraries: the "bin/<platform>" directory of the installation.
     */
    public static File getNativeDir() {
        // Example: <home>/bin/<platform name with architecture>.
        return new File(new File(getHomeDir(), "bin"), getPlatformName(true));
    }

    public static File[] getSearchRoots() {
        File[] roots = File.listRoots();
        // Never null; an empty array when no roots are available.
        return roots == null ? new File[0] : roots;
    }

    public static Properties getEnvironmentProperties() {
        Properties properties = new Properties();
        for (Map.Entry<String, String> entry : System.getenv().entrySet()) {
            properties.setProperty(entry.getKey(), entry.getValue());
        }
        return properties;
    }

    public static String getLibraryPathVar() {
        // Windows finds native libraries through PATH; HP-UX and AIX have their own variables, and
        // every other system uses LD_LIBRARY_PATH.
        if (isWindows()) return "PATH";
        if (isMac()) return "DYLD_LIBRARY_PATH";
        if (OS_NAME.startsWith("HP-UX")) return "SHLIB_PATH";
        if (isAix()) return "LIBPATH";
        return "LD_LIBRARY_PATH";
    }

    public static String getLibraryPathVariable() {
        return getLibraryPathVar();
    }

    public static String getJavaExecutableName() {
        return isWindows() ? "java.exe" : "java";
    }

    /**
     * The launcher that opens no console window ("javaw" on Windows).
     */
    public static String getJavaLauncherName() {
        return isWindows() ? "javaw" : "java";
    }

    /**
     * The launcher that keeps a console.
     */
    public static String getNativeLauncherName() {
        return "java";
    }

    /**
     * A file that only a JDK's bin directory holds.
     */
    public static String getJreMarkerFileName() {
        // javac is shipped only with a JDK, so finding it tells a JDK apart from a JRE.
        return isWindows() ? "javac.exe" : "javac";
    }

    public static String toPlatformPath(String path) {
        // Both kinds of slash become the local separator; on Windows "a/b\c" gives "a\b\c".
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    /**
     * The JRE directory of an installation for the platform with the given code (see
     * Platform3.getCode).
     */
    public static String getJrePath(int platformCode) {
        return platformCode == 4 ? "jre.bundle/Contents/Home/jre" : "jre";
    }

    /**
     * The directory of the JVM library below the JRE for the platform with the given code.
     */
    public static String getJvmDir(int platformCode) {
        switch (platformCode) {
            case 1:
                return "bin\\server";
            case 4:
                return "lib/server";
            default:
                return "lib/server";
        }
    }

    /**
     * The options every JVM of the platform with the given code starts with.
     */
    public static String[] getDefaultJvmOptions(int platformCode) {
        if (platformCode == 4) return new String[]{"-Xdock:name=ZendeNo"};
        // A fresh array on each call, so one caller's changes can't reach another.
        return new String[0];
    }

    // screen and look and feel

    private static boolean isLookAndFeel(String id) {
        // No look and feel set yet counts as no match.
        return UIManager.getLookAndFeel() != null && id.equals(UIManager.getLookAndFeel().getID());
    }

    public static boolean isMacLookAndFeel() {
        return isLookAndFeel("Aqua");
    }

    /**
     * Toolbar-styled buttons where the look and feel knows the "JButton.buttonType" property.
     */
    public static boolean isToolbarLook() {
        return isMacLookAndFeel();
    }

    /**
     * The look and feel brings its own help viewer UI.
     */
    public static boolean isCustomUiSupported() {
        return isMacLookAndFeel();
    }

    public static boolean hasFixedLookAndFeel() {
        return isMac();
    }

    public static boolean prefersNativeLookAndFeel() {
        return isMac();
    }

    public static boolean supportsNativeLookAndFeel() {
        return isWindows();
    }

    /**
     * Mac dialogs leave more space at the bottom and order their buttons the other way.
     */
    public static boolean needsExtraBorder() {
        return isMac();
    }

    public static boolean needsDialogBottomInset() {
        return isMac();
    }

    public static boolean needsDialogBottomPadding() {
        return isMac();
    }

    public static boolean usesReversedButtons() {
        return isMac();
    }

    public static boolean isAlternatePlatform() {
        return isMac();
    }

    public static boolean isModern() {
        return isAlternatePlatform();
    }

    /**
     * Linux desktops use wider fonts in dialogs.
     */
    public static boolean needsWiderDialogs() {
        return isLinux();
    }

    public static boolean hasLargeDialogFonts() {
        return isLargeFontMode();
    }

    public static boolean needsLargeDialogs() {
        return isLargeFontMode();
    }

    /**
     * The screen runs at more than 96 dots per inch.
     */
    public static boolean isLargeFontMode() {
        // A headless JVM has no screen, and asking the toolkit there would throw.
        if (GraphicsEnvironment.isHeadless()) return false;
        try {
            // 96 dpi is the usual standard resolution; anything above it means enlarged fonts.
            return Toolkit.getDefaultToolkit().getScreenResolution() > 96;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isSmallDisplay() {
        // The screen height in pixels: 768 is small, 800 is not.
        return getScreenHeight() < 800;
    }

    public static boolean isNarrowLayout() {
        return getScreenWidth() < 1100;
    }

    private static int getScreenHeight() {
        // Headless gives MAX_VALUE, so isSmallDisplay and isNarrowLayout both answer false.
        if (GraphicsEnvironment.isHeadless()) return Integer.MAX_VALUE;
        return Toolkit.getDefaultToolkit().getScreenSize().height;
    }

    private static int getScreenWidth() {
        if (GraphicsEnvironment.isHeadless()) return Integer.MAX_VALUE;
        return Toolkit.getDefaultToolkit().getScreenSize().width;
    }

    /**
     * Blitting scrolls leave traces on the Mac.
     */
    public static boolean isSmoothScrollingUnsupported() {
        return isMac();
    }

    /**
     * Progress bars of the Mac look and feel paint no text.
     */
    public static boolean isStringPaintingUnsupported() {
        return isMacLookAndFeel();
    }

    public static boolean useCustomAlloyFont() {
        return isWindows();
    }

    /**
     * Whether the machine's own search for JVMs can be offered.
     */
    public static boolean supportsNativeSearch() {
        return isWindows();
    }

    /**
     * Whether a batch file can be started on its own rather than through a console helper.
     */
    public static boolean runsBatchFilesDirectly() {
        // The same as !isLegacyWindows(), because every legacy name starts with "Windows".
        return !isWindows() || !isLegacyWindows();
    }

    // facts about the desktop that need a live toolkit

    /**
     * Whether frames can be kept usable while an application-modal dialog is open.
     */
    public static boolean supportsModalExclusion() {
        try {
            // Any failure asking the toolkit counts as no support.
            return Toolkit.getDefaultToolkit().isModalExclusionTypeSupported(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Whether Windows runs with visual styles (themes) on.
     */
    public static boolean isNativeThemeActive() {
        if (!isWindows()) return false;
        try {
            // The property is a Boolean or null; null or any other value counts as off.
            return Boolean.TRUE.equals(Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive"));
        } catch (Exception e) {
            return false;
        }
    }

    // icons

    /**
     * The icon for a button with text: on the Mac, buttons with text show no icon.
     */
    public static Icon enhanceIcon(Icon icon) {
        // Returns null on the Mac, so callers must accept a null icon.
        return isMac() ? null : icon;
    }

    public static Icon wrapIcon(Icon icon) {
        return enhanceIcon(icon);
    }

    public static Icon loadIcon(Icon icon) {
        return enhanceIcon(icon);
    }

    // starting things

    public static void setBrowserCommand(String command) {
        // Null becomes empty, which means the desktop's browser; trimming makes a blank command
        // count as none.
        browserCommand = command == null ? "" : command.trim();
    }

    public static void setSystemBrowserCommand(String command) {
        setBrowserCommand(command);
    }

    public static String getBrowserCommand() {
        return browserCommand;
    }

    /**
     * Opens the URL with the browser command, or the desktop's browser when none is set.
     */
    public static void openUrl(String url, Component parent) throws BrowserOpenException {
        try {
            if (browserCommand.length() > 0) {
                // "browser -new $URL" gets the URL in place of every "$URL", while a command
                // without it gets " <url>" appended.
                String command = browserCommand.indexOf("$URL") >= 0 ? browserCommand.replace("$URL", url) : browserCommand + " " + url;
                // The array form runs no shell. The command is split at blanks, so a URL with
                // blanks becomes several arguments unless the command quotes "$URL".
                Runtime.getRuntime().exec(split(command));
            } else if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            } else {
                throw new BrowserOpenException("No browser is known on this machine. Please set a browser command.");
            }
        } catch (BrowserOpenException e) {
            // Rethrown as it is, so the catch below doesn't wrap its message again.
            throw e;
        } catch (Exception e) {
            // URI syntax errors and launch failures end up here with the URL in the message.
            throw new BrowserOpenException("Could not open " + url + ": " + e.getMessage());
        }
    }

    public static void openUrl(java.net.URL url, Component parent) throws BrowserOpenException {
        openUrl(url.toExternalForm(), parent);
    }

    /**
     * Opens a file or URL in the browser; a file name is turned into a file URL.
     */
    public static void openBrowser(String fileOrUrl, Component parent) throws BrowserOpenException {
        // A "://" after the first character, or a "mailto:" prefix, marks a URL. Anything else,
        // such as "docs/index.html", is made absolute and turned into a file: URL.
        String url = fileOrUrl.indexOf("://") > 0 || fileOrUrl.startsWith("mailto:") ? fileOrUrl : new File(fileOrUrl).toURI().toString();
        openUrl(url, parent);
    }

    public static void runCommand(String command, Component parent) throws CommandException {
        try {
            Runtime.getRuntime().exec(split(command));
        } catch (IOException e) {
            throw new CommandException("Could not run " + command + ": " + e.getMessage());
        }
    }

    /**
     * Runs the command with the two arguments; empty arguments are left out.
     */
    public static void runCommandWithArgs(String command, String arg1, String arg2, Component parent) throws CommandException {
        List<String> commandLine = new ArrayList<String>(split(command).length + 2);
        for (String part : split(command)) commandLine.add(part);
        // Each argument stays one element even when it holds blanks, unlike the command, which is
        // split.
        if (arg1 != null && arg1.length() > 0) commandLine.add(arg1);
        if (arg2 != null && arg2.length() > 0) commandLine.add(arg2);
        try {
            new ProcessBuilder(commandLine).start();
        } catch (IOException e) {
            throw new CommandException("Could not run " + command + ": " + e.getMessage());
        }
    }

    /**
     * Opens a new mail in the desktop's mail program.
     */
    public static void sendMail(String to, String subject, String body, Component parent) throws LaunchException {
        try {
            // Subject and body are encoded; the address is used as given.
            String uri = "mailto:" + to + "?subject=" + encode(subject) + "&body=" + encode(body);
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
                Desktop.getDesktop().mail(new URI(uri));
            } else {
                // Without a mail handler the mailto URL goes through openUrl, so the browser
                // command or the desktop's browser gets it.
                openUrl(uri, parent);
            }
        } catch (LaunchException e) {
            // A BrowserOpenException from openUrl passes through unchanged.
            throw e;
        } catch (Exception e) {
            throw new LaunchException("Could not send mail to " + to + ": " + e.getMessage());
        }
    }

    private static String encode(String s) throws IOException {
        // URLEncoder encodes for forms and turns blanks into "+", but mailto needs "%20". "a b"
        // becomes "a%20b"; a literal "+" is already "%2B", so the replace leaves it alone. Null
        // becomes empty.
        return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20");
    }

    /**
     * Splits a command line at blanks; double quotes group words.
     */
    private static String[] split(String command) {
        // Example: run "my file" -x gives [run, my file, -x]. A blank or empty command gives an
        // empty array.
        List<String> parts = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < command.length(); i++) {
            char c = command.charAt(i);
            if (c == '"') {
                // Quotes only switch grouping and are dropped; there is no escape, and an unclosed
                // quote runs to the end.
                quoted = !quoted;
            } else if (Character.isWhitespace(c) && !quoted) {
                // Runs of blanks and "" produce no empty arguments.
                if (current.length() > 0) {
                    parts.add(current.toString());
                    current.setLength(0);
                }
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) parts.add(current.toString());
        return parts.toArray(new String[0]);
    }
}
