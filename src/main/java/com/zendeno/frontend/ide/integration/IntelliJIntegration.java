/*
 * Installs a profiler plugin jar into one of four IntelliJ IDEA versions, chosen by the type
 * passed to the constructor. initialize first runs the base class setup. It then stops unless both
 * confirmProcessStopped and confirmInstallDirs return true, and only after that does installPlugin
 * touch any files. installPlugin deletes earlier plugin files from three locations and copies this
 * version's jar from the application's integrations directory into the plugins folder of the
 * chosen install directory. It then writes properties there through writeProperties. The install
 * directory comes from installSettings, and messages are parented on dialogParent; both are base
 * class state that the calls here expect to be ready.
 */
package com.zendeno.frontend.ide.integration;

import com.ui.platform.Platform;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.config.InstallDirConfig;
import com.zendeno.frontend.config.ProfilerSettings;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class IntelliJIntegration extends AbstractInstaller {
    /**
     * Product codes accepted by the constructor; each one selects a jar name, a display name, a
     * settings entry and a config directory name in the user's home.
     */
    public static final int IDEA6 = 1;
    public static final int IDEA7 = 2;
    public static final int IDEA8 = 3;
    public static final int IDEA9 = 4;

    private static final String IDEA6_JAR = "idea6-zendeno.jar"; // NOI18N
    private static final String IDEA7_JAR = "idea7-zendeno.jar"; // NOI18N
    private static final String IDEA8_JAR = "idea8-zendeno.jar"; // NOI18N
    private static final String IDEA9_JAR = "idea9-zendeno.jar"; // NOI18N

    /**
     * Set once in the constructor; the same name is used for the source file in the integrations
     * directory and for the copy in the IDE's plugins directory.
     */
    private String pluginJarName;

    public IntelliJIntegration(int type) {
        super(type);

        // Any type other than the four constants throws here, so construction fails after
        // super(type) has already run.
        switch (type) {
        case IDEA6:
            pluginJarName = IDEA6_JAR;
            break;
        case IDEA7:
            pluginJarName = IDEA7_JAR;
            break;
        case IDEA8:
            pluginJarName = IDEA8_JAR;
            break;
        case IDEA9:
            pluginJarName = IDEA9_JAR;
            break;
        default:
            throw new RuntimeException("invalid product code");
        }
    }    

    @Override
    public void initialize(Component parent) {
        super.initialize(parent);

        // Each confirm step returns false to cancel, so nothing is deleted or copied unless both
        // pass.
        if (!confirmProcessStopped()) return;
        if (!confirmInstallDirs()) return;
        installPlugin();
    }

    @Override
    protected String getDisplayName() {
        switch (productCode) {
        case IDEA6:
            return "IntelliJ IDEA 6";
        case IDEA7:
            return "IntelliJ IDEA 7";
        case IDEA8:
            return "IntelliJ IDEA 8";
        case IDEA9:
            return "IntelliJ IDEA 9";
        default:
            throw new RuntimeException("Unknown product code: " + productCode);
        }
    }

    @Override
    protected int getFileSelectionMode() {
        if (Platform.isMac()) return JFileChooser.FILES_AND_DIRECTORIES;
        return JFileChooser.DIRECTORIES_ONLY;
    }

    @Override
    protected String getProductName() {
        return "IntelliJ IDEA";
    }

    @Override
    protected InstallDirConfig getSettings() {
        // Each IDEA version keeps its own install-dir entry in the shared profiler settings, so
        // installing for one version reads only that version's path.
        ProfilerSettings settings = ApplicationContext.getInstance().getSettings();
        switch (productCode) {
        case IDEA6:
            return settings.getIdea6Config();
        case IDEA7:
            return settings.getIdea7Config();
        case IDEA8:
            return settings.getIdea8Config();
        case IDEA9:
            return settings.getIdea9Config();
        default:
            throw new RuntimeException("Unknown product code: " + productCode);
        }
    }

    private void installPlugin() {
        // Cleanup runs before the copy, so jars with the older names listed in deleteStaleFiles
        // are gone from all three locations before the new jar arrives.
        cleanOldPluginFiles();

        // A failed copy has already shown its own error, so the method just returns; the success
        // message appears only when writeProperties also returns true.
        boolean updateOK = copyPluginJar();
        if (!updateOK) return;
        updateOK = verifyPluginInstalled();
        if (updateOK) {
            FrontendApplication.showMessage(dialogParent, "The plugin installation was completed " +
                                                          "successfully.", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Removes stale plugin files from the IDEA plugins and config directories.
     */
    private void cleanOldPluginFiles() {
        File pluginDir = new File(installSettings.getInstallDir(), "plugins");
        File configDir = new File(installSettings.getInstallDir(), "config/plugins");
        // The third location is under the user's home, e.g. for IDEA8 it is the
        // .IntelliJIdea80/config/plugins folder there.
        File userConfigDir = new File(System.getProperty("user.home"), getConfigDirName() + "/config/plugins");

        deleteStaleFiles(pluginDir);
        deleteStaleFiles(configDir);
        deleteStaleFiles(userConfigDir);
    }

    private String getConfigDirName() {
        switch (productCode) {
        case IDEA6:
             return ".IntelliJIdea60";
        case IDEA7:
             return ".IntelliJIdea70";
        case IDEA8:
             return ".IntelliJIdea80";
        case IDEA9:
             return ".IntelliJIdea90";
        default:
            throw new RuntimeException("Unknown product code: " + productCode);
        }
    }

    /**
     * File.delete returns false rather than throwing when a file does not exist, so each fixed
     * name is tried in every location without checks.
     */
    private void deleteStaleFiles(File parentFile) {
        new File(parentFile, "zendeno.properties").delete();
        new File(parentFile, "idea-zendeno.jar").delete();
        new File(parentFile, "idea3-zendeno.jar").delete();
        new File(parentFile, "idea4-zendeno.jar").delete();
        new File(parentFile, "idea5-zendeno.jar").delete();
        new File(parentFile, IDEA6_JAR).delete();
        new File(parentFile, IDEA7_JAR).delete();
        new File(parentFile, IDEA8_JAR).delete();

        // list returns null when parentFile is not a readable directory, which ends the method
        // after the fixed-name deletions; delete also fails on a non-empty directory, so a
        // ZendeNo_ entry is removed only if it is a file or an empty directory.
        String[] dirs = parentFile.list();
        if (dirs == null) return;
        for (String dir : dirs) {
            if (dir.startsWith("ZendeNo_")) {
                new File(parentFile, dir).delete();
            }
        }
    }

    private boolean copyPluginJar() {
        File dir = new File(installSettings.getInstallDir());
        File pluginDir = new File(dir, "plugins");
        // The plugins folder is never created here, so an install directory that lacks one ends
        // the install with an error message and no files copied.
        if (!pluginDir.isDirectory()) {
            FrontendApplication.showMessage(dialogParent, "The directory " + pluginDir.getPath() + " does not contain " + 
                    "a plugins subdirectory.", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        File integrationsDir = FrontendApplication.getInstance().getIntegrationsDir();
        File jarSource = new File(integrationsDir, pluginJarName);
        File jarDest = new File(pluginDir, pluginJarName);
        try {
            // On IOException the stack trace is printed and the user sees both the source and the
            // destination path.
            copyFile(jarSource, jarDest);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            FrontendApplication.showMessage(dialogParent, "Cannot copy file\n" + jarSource + "\nto " + jarDest,
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Success depends only on writeProperties for the plugins directory; whether the copied jar is
     * present is not checked again.
     */
    private boolean verifyPluginInstalled() {
        File dir = new File(installSettings.getInstallDir());
        File pluginDir = new File(dir, "plugins");
        return writeProperties(pluginDir);
    }
}
