/*
 * Background thread that looks for installed JVMs in the chosen mode, shows each directory being
 * searched and the running count on the search page, and collects the verified configurations. A
 * run of the common-locations mode on Unix does the same full drive search as the local-drives
 * mode; on other platforms it checks the bin directory of each location the installer API reports.
 * When the search ends, normally, after cancel or with an error, the wizard is advanced unless
 * setup itself was cancelled. The wizard later reads the results through the page, because the
 * constructor registers this searcher as the page's listener.
 */
package com.zendeno.frontend.setup;

import com.install4j.api.JVMSelector;
import com.zendeno.frontend.jvm.JvmChecker;
import com.zendeno.frontend.dialogs.setup.pages.JvmSearchPage;
import com.zendeno.frontend.config.JavaVmConfig;
import com.ui.platform.Platform;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class JvmSearcher extends Thread {
    private static final String BIN_DIRECTORY_NAME = "bin";
    private static final String USR_BIN_PATH = "/usr/bin";
    private static final String USR_LOCAL_BIN_PATH = "/usr/local/bin";
    /**
     * Recursion limit: the root and directories up to four levels below it are listed, so bin
     * directories up to five levels below a root are checked.
     */
    private static final int MAX_DEPTH = 5;

    private JvmSearchPage page;
    private JvmSearchMode searchMode;
    private DirectoryFilter directoryFilter;
    private List<JavaVmConfig> foundJvms;
    /**
     * Written by cancel from another thread and polled between directories and between children,
     * so a running search stops at its next check.
     */
    private volatile boolean cancelled = false;
    /**
     * Current recursion depth, shared across recursive calls through this field; reset to zero for
     * each root and decremented in a finally block.
     */
    private int depth;

    public JvmSearcher(JvmSearchPage page, JvmSearchMode searchMode) {
        this.page = page;
        this.searchMode = searchMode;
        // A priority below the normal thread priority of 5, so the search yields to the user
        // interface.
        setPriority(3);
        page.setListener(this);
        directoryFilter = new DirectoryFilter();
        foundJvms = new ArrayList<JavaVmConfig>();
    }

    @Override
    public void run() {
        try {
            switch (searchMode) {
                case COMMON_LOCATIONS:
                    if (Platform.isUnix()) {
                        searchLocalHardDrives();
                    } else {
                        searchCommonLocations();
                    }
                    break;
                case LOCAL_HARD_DRIVES:
                    searchLocalHardDrives();
                    break;
                case NONE:
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Synchronizing on the wizard pairs with its synchronized cancel method, so a cancel
            // cannot slip between the check and the advance.
            SetupWizard wizard = page.getWizard();
            synchronized (wizard) {
                if (!wizard.isCancelled()) wizard.advancePhase();
            }
        }
    }

    private void searchCommonLocations() {
        for (JVMSelector.JVMLocation jvmLocation : JVMSelector.getJVMLocations()) {
            if (cancelled) {
                return;
            }

            final File binDir = new File(jvmLocation.getJavaHome(), BIN_DIRECTORY_NAME);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    page.setSearchDirectory(binDir.toString());
                }
            });
            tryAddJvm(binDir);
        }
    }

    private void searchLocalHardDrives() {
        for (File rootDirectory : Platform.getSearchRoots()) {
            depth = 0;
            searchDirectory(rootDirectory);
            if (cancelled) {
                return;
            }
        }
    }

    public List<JavaVmConfig> getFoundJvms() {
        return foundJvms;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Within one directory, bin directories are tested before any other child is descended into;
     * other directories are deferred. The first verified JVM ends the search of that directory and
     * its remaining children.
     */
    private void searchDirectory(final File dir) {
        if (depth >= MAX_DEPTH) {
            return;
        }

        depth++;
        try {
            page.setSearchDirectory(dir.toString());
            File[] children;
            try {
                children = dir.listFiles(directoryFilter);
            } catch (SecurityException e2) {
                // A directory that may not be listed is skipped; the finally block still restores
                // depth.
                return;
            }
            if (children == null) return;
            List<File> deferredChildren = new ArrayList<File>();
            for (File child : children) {
                if (cancelled) return;
                // The system bin directories are excluded by absolute path, so they are never
                // tested and are searched like ordinary directories.
                if (child.getName().equals(BIN_DIRECTORY_NAME) && !child.getAbsolutePath().equals(USR_BIN_PATH) &&
                        !child.getAbsolutePath().equals(USR_LOCAL_BIN_PATH)) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            page.setSearchDirectory(dir.toString());
                        }
                    });
                    if (tryAddJvm(child)) {
                        return;
                    }
                } else {
                    deferredChildren.add(child);
                }
            }
            for (File child : deferredChildren) {
                if (cancelled) return;
                searchDirectory(child);
            }
        } finally {
            depth--;
        }
    }

    /**
     * Takes a bin directory, requires the platform's java executable inside it, and uses the bin
     * directory's parent as the Java home. Returns true only if JvmChecker verifies the
     * configuration, which is then added and the page's count updated.
     */
    private boolean tryAddJvm(File childFile) {
        File parentFile = childFile.getParentFile();
        if (!isRegularFile(new File(childFile, Platform.getJavaExecutableName()))) return false;

        JavaVmConfig javaVmConfig = new JavaVmConfig();
        javaVmConfig.setJavaHome(parentFile.getAbsolutePath());
        if (JvmChecker.verifyJvm(javaVmConfig, null)) {
            foundJvms.add(javaVmConfig);
            page.setJvmCount(foundJvms.size());
            return true;
        }
        return false;
    }

    /**
     * A security exception is treated as not a file.
     */
    private boolean isRegularFile(File file) {
        try {
            return file.isFile();
        } catch (SecurityException ignored) {
        }
        return false;
    }

    /**
     * Lets listFiles return only subdirectories; entries that may not be inspected are left out.
     */
    private class DirectoryFilter implements FileFilter {
        public boolean accept(File pathname) {
            try {
                return pathname.isDirectory();
            } catch (SecurityException e) {
                return false;
            }
        }
    }

}
