/*
 * Installs the profiler's JBuilder plugin jar into the lib/ext directory of a JBuilder install,
 * using the install directory held in the profiler settings. initialize runs the base class setup
 * and stops unless both confirmations return true. It then copies the jar from the application's
 * bin directory and writes properties into the same lib/ext directory. The success message appears
 * only when both steps work. On macOS the chosen directory is mapped to its JBuilder.framework
 * subdirectory.
 */
package com.zendeno.frontend.ide.integration;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.config.InstallDirConfig;
import com.zendeno.frontend.config.ProfilerSettings;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.ui.platform.Platform;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

public class JBuilderIntegration extends AbstractInstaller {

    /**
     * The only code that getDisplayName and getSettings accept; any other code makes them throw a
     * RuntimeException.
     */
    public static final int PRODUCT_CODE = 1;

    private static final String JAR_NAME = "jbuilder-zendeno.jar";
    private static final String FRAMEWORK_DIR = "JBuilder.framework";

    public JBuilderIntegration(int productCode) {
        super(productCode);
    }

    @Override
    public void initialize(Component componentToUseAsParent) {
        super.initialize(componentToUseAsParent);

        if (!confirmProcessStopped()) return;
        if (!confirmInstallDirs()) return;

        showSuccessMessage();
    }

    @Override
    protected String getDisplayName() {
        switch (productCode) {
            case PRODUCT_CODE:
                return "Borland JBuilder 7 to 2005";
            default:
                throw new RuntimeException("Unknown product code: " + productCode);
        }
    }

    @Override
    protected String getProductName() {
        return "Borland JBuilder";
    }

    @Override
    protected InstallDirConfig getSettings() {
        ProfilerSettings zendeNoSettings = ApplicationContext.getInstance().getProfilerSettings();
        if (productCode == PRODUCT_CODE) {
            return zendeNoSettings.getJBuilderConfig();
        } else {
            throw new RuntimeException("Unknown product code: " + productCode);
        }
    }

    /**
     * Does the copy and the property write itself; a failed copy stops before writeProperties is
     * called.
     */
    private void showSuccessMessage() {
        if (copyPluginJar()) {
            if (writeProperties(getLibExtDir())) {
                FrontendApplication.showMessage(dialogParent, "The OpenTool installation was completed successfully.\n" +
                        "Please choose ZendeNo as the optimizer in your\nJBuilder runtime properties.", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    @Override
    protected File validateInstallDir(File dir) {
        if (Platform.isMacOS()) {
            // On macOS the install files sit inside the JBuilder.framework subdirectory of the
            // chosen directory.
            return new File(dir, FRAMEWORK_DIR).getAbsoluteFile();
        } else {
            return dir;
        }
    }

    /**
     * Returns false, after an error dialog, when lib/ext is missing or the copy throws.
     */
    private boolean copyPluginJar() {
        File libExtDir = getLibExtDir();
        if (libExtDir == null) return false;

        File source = new File(FrontendApplication.getInstance().getBinDir(), JAR_NAME);
        File dest = new File(libExtDir, JAR_NAME);

        try {
            copyFile(source, dest);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            FrontendApplication.showMessage(dialogParent, "Cannot copy file\n" + source + "\nto " + dest, JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Resolves lib/ext under the configured install directory; shows an error and returns null
     * when that is not a directory.
     */
    private File getLibExtDir() {
        File dir = new File(installSettings.getInstallDir());
        File libExtDir = new File(dir, "lib/ext");
        if (!libExtDir.isDirectory()) {
            FrontendApplication.showMessage(dialogParent, "The directory " + libExtDir.getPath() + " does not contain a lib/ext subdirectory.", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        return libExtDir;
    }
    
}
