package com.zendeno.frontend.jvm;

import com.app.common.platform.PathUtils;
import com.ui.platform.Platform;
import com.ui.widgets.BaseFrame;
import com.ui.widgets.MessageDialogs;
import com.ui.widgets.ProgressDialog2;
import com.ui.widgets.ThemedDialog;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.config.JavaVmConfig;
import com.zendeno.jvmtest.JVMPropertiesReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Threaded runnable to detect whether a certain JVM directory contains a working
 * JVM that we can profile.
 */
public class JvmChecker implements Runnable {
    // the entry that we need to fill
    private JavaVmConfig entry;
    // whether a JRE directory is accepted regardless of its version
    private boolean allowAnyDir = false;
    // whether to check parent directories
    private boolean checkParent = false;
    // whether the information comes from a "parent" JVM
    private boolean fromParent = false;
    // whether the detection process has completed successfully
    private boolean valid = false;
    // whether the selected JVM has known problems that cannot be worked around
    // by JP
    private boolean knownProblems = false;
    // when running in a thread, the exception that occurred during detection
    private Exception exception;
    // When running in a thread, this progress dialog is closed once
    // detection is complete.
    private ProgressDialog2 progressDialog;
    /** Default number of milliseconds for waiting until the checker needs to stop */
    public static final int joinTimeout = 10 * 1000;
    // the process that is currently running the VM entry checker
    private Process process;

    /**
     * Checks whether the given JVM directory works with JP. Displays a progress
     * dialog if necessary while checking the JVM directory. Updates the entry
     * information (e.g. JRE vs. non-JRE).
     * Returns true if the VM is usable and false otherwise.
     * 
     * @param entry
     *            - the entry to check. If true is returned, the entry
     *            has been filled with the relevant information
     * @param owner
     *            - the owner component for the progress stuff
     */
    public static boolean verifyJvm(JavaVmConfig entry, JComponent owner) {
        // With an owner, the check runs behind a modal progress dialog and may accept a parent
        // directory; without one, it runs in a thread for at most joinTimeout ms.
        JvmChecker checker = new JvmChecker(entry);
        boolean isOK = false;

        if (owner != null) {
            // a valid owner was specified, so show a progress dialog
            checker.setCheckParent(true);
            ProgressDialog2 progressDialog;
            // The progress dialog is parented to the enclosing themed dialog if there is one,
            // otherwise to the enclosing frame.
            ThemedDialog ancestorDialog = (ThemedDialog) SwingUtilities.getAncestorOfClass(ThemedDialog.class, owner);
            if (ancestorDialog != null) {
                progressDialog = new ProgressDialog2(ancestorDialog, "Please wait", false,
                        "Checking Java virtual machine", null, true, checker, null);
            } else {
                BaseFrame ancestorFrame = (BaseFrame) SwingUtilities.getAncestorOfClass(BaseFrame.class, owner);
                progressDialog = new ProgressDialog2(ancestorFrame, "Please wait", false,
                        "Checking Java virtual machine", null, true, checker, null);
            }

            checker.setProgressDialog(progressDialog);
            // Presumably blocks while the checker runs, since it is modal; run() hides it when
            // detection ends.
            progressDialog.setVisible(true);
            // This result is read before any cancellation, so stop does not change isOK.
            isOK = checker.isValid();
            if (progressDialog.isCancelled()) {
                // User canceled detection in progress dialog.
                checker.stop();
            } else if (!checker.isValid()) {
                FrontendApplication.showMessage(owner,
                      "The selected directory does not contain a JVM \n"
                                    + "which is usable by ZendeNo." , JOptionPane.ERROR_MESSAGE);
            } else if (checker.hasKnownProblems()
                  && FrontendApplication.showConfirmDialog(owner, "The release \"" + entry.getVersion()
                                                                             + "\" by vendor \"" + entry.getVendor() + "\"\n" + "has known problems and is unsupported by "
                                                                             + "ZendeNo" + ". Profiling with \n"
                                                                             + "this JVM may be unstable. Please get a newer release of this vendor.\n"
                                                                             + "Do you want to proceed anyway?", MessageDialogs.OPTIONS, JOptionPane.WARNING_MESSAGE) == JOptionPane.NO_OPTION) {
                isOK = false;
            }

            // The home was probed one level up, so the stored path must move to that parent as
            // well.
            if (isOK && checker.isFromParent()) {
                // the JVM was actually found in a parent of the original JVM directory.
                entry.setJavaHome(new File(entry.getJavaHome()).getParent());
            }
        } else {
            // no owner given, run the checker in a thread
            Thread thread = new Thread(checker);
            thread.start();
            try {
                // Waits at most 10 000 ms; on timeout or interrupt the child process is killed and
                // the result is whatever was recorded so far.
                thread.join(joinTimeout);
            } catch (InterruptedException e) {
                // continue
            }

            if (thread.isAlive()) {
                checker.stop();
            }

            // Without a user to confirm, a JVM with known problems is rejected.
            isOK = checker.isValid() && !checker.hasKnownProblems();
        }

        return isOK;
    }

    /**
     * Creates a new JvmChecker. The JvmChecker will fill the given entry
     * with meaningful information on run().
     */
    public JvmChecker(JavaVmConfig entry) {
        this.entry = entry;
    }

    @Override
    public void run() {
        try {
            detect();
        } catch (Exception e) {
            e.printStackTrace();
            // Any detection failure counts as invalid, and the cause is kept for getException.
            valid = false;
            exception = e;
        }

        // The dialog is closed even on failure, so the waiting caller always resumes.
        if (progressDialog != null) {
            progressDialog.setVisible(false);
            progressDialog.dispose();
        }
    }

    /**
     * Controls whether a JVM in parent directory should be accepted.
     */
    public void setCheckParent(boolean checkParent) {
        this.checkParent = checkParent;
    }

    /**
     * Setting this property to true makes sure that a JRE directory is
     * accepted regardless of its version.
     */
    public void setAllowAnyDir(boolean allowAnyDir) {
        this.allowAnyDir = allowAnyDir;
    }

    /**
     * The progress dialog that should be closed once detection is complete.
     */
    public void setProgressDialog(ProgressDialog2 progressDialog) {
        this.progressDialog = progressDialog;
    }

    /**
     * When is the information in the entry valid.
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * Exception that occurred during detection.
     */
    public Exception getException() {
        return exception;
    }

    /**
     * Whether the detected JVM has known problems.
     */
    public boolean hasKnownProblems() {
        return knownProblems;
    }

    /**
     * Whether we needed to "test" a parent directory to find a valid JVM.
     */
    public boolean isFromParent() {
        return fromParent;
    }

    /**
     * Stops the currently running detection. If no detection thread is running,
     * has no effect.
     */
    public void stop() {
        if (process != null) {
            try {
                // Killing the process ends its output, which unblocks the read loop in
                // readProperties.
                process.destroy();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /** Much of the actual detection work. */
    private void detect() throws IOException {
        String jvmHome = PathUtils.normalize(entry.getJavaHome());
        probe(jvmHome);
        // The parent is probed only when the chosen directory failed and parent checking is
        // enabled.
        if (!valid && checkParent) {
            // The selected directory isn't ok, so check the parent directory
            // as well.
            jvmHome = new File(jvmHome).getParent();
            probe(jvmHome);
            if (valid) {
                fromParent = true;
            }
        }
    }

    /**
     * Checks whether a subdirectory contains a "java" executable and reads the
     * necessary properties from the executable if necessary.
     */
    private void probe(String jvmHome) throws IOException {
        File binDir = new File(jvmHome, "bin");
        File javaExe = new File(binDir, Platform.getJavaExecutableName());
        if (!javaExe.isFile()) {
            // can't find "java" executable
            return;
        }

        String[] properties = readProperties(javaExe);

        entry.setVendor(stripQuotes(properties[JVMPropertiesReporter.VENDOR_INDEX]));
        entry.setVersion(properties[JVMPropertiesReporter.VERSION_INDEX]);
        entry.setArch(properties[JVMPropertiesReporter.ARCH_INDEX]);
        // A directory counts as a JRE when the platform marker file is absent from bin.
        entry.setJre(!new File(binDir, Platform.getJreMarkerFileName()).isFile());

        boolean accepted = false;
        if (entry.isJre()) {
            // a JRE older than 1.4 is only accepted if it is the running one
            // or if any directory is allowed
            boolean fromSameJre = new File(jvmHome).equals(FrontendApplication.getSystemProperties().getJavaHomeDirectory());
            String version = entry.getVersion();
            // Reads the version as "major.minor": "1.3.1" is rejected, while "1.4.2", "9.0" or a
            // two-digit major such as "10" pass; other strings shorter than 3 characters are rejected.
            boolean jdk14OrHigher = ((version.length() >= 2) && Character.isDigit(version.charAt(0))
                    && Character.isDigit(version.charAt(1)))
                    || ((version.length() >= 3)
                    && ((version.charAt(0) > '1') || (version.charAt(2) >= '4')));
            // An older JRE is accepted only when it is the running JVM's home or allowAnyDir is
            // set.
            if (!allowAnyDir && !fromSameJre && !jdk14OrHigher) {
                valid = false;
                return;
            } else {
                accepted = true;
            }
        }

        entry.updateDisplayName();
        knownProblems = entry.isInstallationMissing();
        // Only accepted JREs from a vendor starting with "Sun" at version 1.3 are forced into
        // interpreted mode; JDKs never are.
        if (accepted && entry.getVendor().startsWith("Sun") && entry.getVersion().startsWith("1.3")) {
            entry.setModeId("interpreted");
        }
        valid = true;
    }

    /** Strip leading and ending quotation marks. */
    private String stripQuotes(String str) {
        if (str.startsWith("\"")) {
            str = str.substring(1);
        }
        if (str.endsWith("\"")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /** Run the java executable given by path and read the output lines to properties */
    private String[] readProperties(File javaExe) throws IOException {
        String[] properties = new String[JVMPropertiesReporter.PROPERTY_COUNT];
        process = Runtime.getRuntime().exec(buildCommand(javaExe));
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        int propCnt = 0;
        // Reads exactly PROPERTY_COUNT lines, in the order of the reporter's index constants.
        while (propCnt < JVMPropertiesReporter.PROPERTY_COUNT) {
            // loop until all properties have been read
            String line = reader.readLine();
            if (line != null) {
                properties[propCnt++] = line;
            } else {
                // the output ended before all expected properties were written
                try {
                    // The exception is thrown straight away, so early end of output fails
                    // detection and the catch below never runs.
                    throw new IOException("Property number " + propCnt + " could not be read");
                } catch (IllegalThreadStateException e) {
                    try {
                        synchronized (this) {
                            wait(50);
                        }
                    } catch (InterruptedException e1) {
                        // continue
                    }
                }
            }
        }
        return properties;
    }

    /** Builds the command args for detecting the JVM properties. */
    private String[] buildCommand(File javaExe) {
        ArrayList<String> command = new ArrayList<String>();
        command.add(javaExe.getAbsolutePath());
        command.add("-classpath");

        // The child JVM runs JVMPropertiesReporter from this application's class path, which
        // prints one property per line.
        command.add(FrontendApplication.getSystemProperties().getClassPath().toString());

        command.add(JVMPropertiesReporter.class.getName());
        return command.toArray(new String[command.size()]);
    }

}
