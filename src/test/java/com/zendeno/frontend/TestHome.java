package com.zendeno.frontend;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

/**
 * Gives the tests of one run a home directory of their own, so that the settings file of the
 * front end (config.xml) and the window preferences never touch the user's, and finds windows on
 * the test display.
 */
public final class TestHome {
    /**
     * One home per test JVM, shared by all tests of the run.
     */
    private static File home;

    private TestHome() {
    }

    /**
     * Must run before the front end reads its settings for the first time.
     */
    public static synchronized File init() {
        // Only the first call makes the home and sets the properties; later calls return the same
        // directory.
        if (home == null) {
            try {
                home = Files.createTempDirectory("zendeno-test-home").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // System properties only reach code that reads them afterwards, which is why this must
            // come before the settings are first read.
            System.setProperty("user.home", home.getPath());
            System.setProperty("zendeno.configDir", new File(home, ".zendeno").getPath());
        }
        return home;
    }

    /**
     * The settings file of this test JVM (tests of other parts may have made the settings before
     * this home was set up, so it is asked of the settings themselves).
     */
    public static File configFile() {
        init();
        // Asked of the settings, because they may have been made before init() and point to
        // another file.
        return com.zendeno.frontend.settings2.ApplicationContext.getInstance().getConfigFile();
    }

    /**
     * Waits up to ten seconds for a showing window that matches.
     */
    public static Window waitForWindow(Predicate<Window> matcher) throws Exception {
        // The deadline is ten seconds from now; each round checks all windows, then sleeps 100 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Window[] found = new Window[1];
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows()) {
                    if (window.isShowing() && matcher.test(window)) {
                        // With several matching windows, the last one in getWindows() order wins.
                        found[0] = window;
                    }
                }
            });
            if (found[0] != null) {
                return found[0];
            }
            Thread.sleep(100);
        }
        // Returns null rather than throwing, so callers must check for a missing window.
        return null;
    }

    public static Predicate<Window> titled(String title) {
        // Windows that are neither Frame nor Dialog are compared with null and never match.
        return window -> title.equals(window instanceof Frame ? ((Frame) window).getTitle()
            : window instanceof java.awt.Dialog ? ((java.awt.Dialog) window).getTitle() : null);
    }

    /**
     * Runs a Java program of the class path in a new JVM, as the start scripts do, with this run's
     * home directory.
     */
    public static Result runJava(String mainClass, String... args) throws Exception {
        // Headless, with this run's home and the directory of this JVM's settings file, so the
        // child JVM reads the same settings.
        return run(init(), configFile().getParentFile(), true, mainClass, args);
    }

    /**
     * Runs a program with windows in a new JVM (on this run's display), as a user of the given
     * home directory with the settings directory .zendeno in it.
     */
    public static Result runGui(File userHome, String mainClass, String... args) throws Exception {
        // Not headless, and the settings directory is .zendeno in the given home, not this JVM's
        // one.
        return run(userHome, new File(userHome, ".zendeno"), false, mainClass, args);
    }

    private static Result run(File userHome, File configDir, boolean headless, String mainClass, String... args) throws Exception {
        java.util.List<String> command = new java.util.ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("-cp");
        command.add(classPath());
        command.add("-Djava.awt.headless=" + headless);
        command.add("-Duser.home=" + userHome.getPath());
        command.add("-Dzendeno.configDir=" + configDir.getPath());
        // The installation is taken as "install" in the user home; the arguments test expects its
        // bin directory there.
        command.add("-Dzendeno.home=" + new File(userHome, "install").getPath());
        command.add(mainClass);
        command.addAll(java.util.Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command);
        // Output goes to files in the user home instead of pipes, so a child that writes a lot is
        // never blocked while waitFor runs.
        File out = File.createTempFile("out", ".txt", userHome);
        File err = File.createTempFile("err", ".txt", userHome);
        builder.redirectOutput(out).redirectError(err);
        Process process = builder.start();
        // After 120 s a still running child is killed and the call throws.
        if (!process.waitFor(120, java.util.concurrent.TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new IllegalStateException(mainClass + " did not end");
        }
        // Both files are decoded with the platform's default charset.
        return new Result(process.exitValue(), new String(Files.readAllBytes(out.toPath())), new String(Files.readAllBytes(err.toPath())));
    }

    /**
     * The class path of this test run: Maven's surefire and the JUnit console launcher load the
     * classes through a class loader of their own, so java.class.path alone may only name the
     * launcher.
     */
    public static String classPath() {
        String surefire = System.getProperty("surefire.test.class.path");
        // An empty property counts as absent.
        if (surefire != null && surefire.length() > 0) {
            return surefire;
        }
        // Keeps first-seen order and drops duplicates: loader entries come first, then
        // java.class.path.
        java.util.LinkedHashSet<String> entries = new java.util.LinkedHashSet<String>();
        // Walks up the loader chain; only URLClassLoaders give entries, otherwise java.class.path
        // alone remains.
        for (ClassLoader loader = TestHome.class.getClassLoader(); loader != null; loader = loader.getParent()) {
            if (loader instanceof java.net.URLClassLoader) {
                for (java.net.URL url : ((java.net.URLClassLoader) loader).getURLs()) {
                    try {
                        // URLs that are not files are skipped.
                        entries.add(new File(url.toURI()).getPath());
                    } catch (Exception e) {
                        // not a file
                    }
                }
            }
        }
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            entries.add(entry);
        }
        return String.join(File.pathSeparator, entries);
    }

    public static final class Result {
        public final int exitCode;
        public final String out;
        public final String err;

        Result(int exitCode, String out, String err) {
            this.exitCode = exitCode;
            this.out = out;
            this.err = err;
        }
    }
}
