/*
 * Installs the IDE addin for two product codes that differ only in zip file and display name; both
 * share one saved directory configuration. After the user confirms that the IDE is closed and
 * picks a directory, earlier addin entries are removed from the extensions folder, the new zip is
 * extracted, and a properties file is written into that folder. A missing extensions folder stops
 * installation with an error dialog.
 */
package com.zendeno.frontend.ide.integration;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.config.InstallDirConfig;
import com.zendeno.frontend.config.ProfilerSettings;
import com.zendeno.frontend.settings2.ApplicationContext;

import java.awt.Component;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Installs the ZendeNo addin into JDeveloper 10g or 11g by unpacking a zip into the
 * jdev/extensions directory.
 */
public class JDeveloperInstaller extends AbstractInstaller
{
    public static final int JDEV_10G = 1;
    public static final int JDEV_11G = 2;

    private static final String JDEV_10G_ZIP = "jdeveloper1013-zendeno.zip";
    private static final String JDEV_11G_ZIP = "jdeveloper11g-zendeno.zip";

    private String zipName;

    public JDeveloperInstaller(int productCode)
    {
        super(productCode);

        switch (productCode) {
            case JDEV_10G: zipName = JDEV_10G_ZIP; break;
            case JDEV_11G: zipName = JDEV_11G_ZIP; break;
            default: throw new RuntimeException("Unknown product code: " + productCode);
        }
    }

    @Override
    public void initialize(Component dialogParent)
    {
        super.initialize(dialogParent);

        if (!confirmProcessStopped()) return;
        if (!confirmInstallDirs()) return;
        installAddin();
    }

    @Override
    protected String getDisplayName()
    {
        switch (productCode) {
            case JDEV_10G: return "Oracle JDeveloper 10g";
            case JDEV_11G: return "Oracle JDeveloper 11g";
            default: throw new RuntimeException("Unknown product code: " + productCode);
        }
    }

    @Override
    protected String getProductName()
    {
        return "Oracle JDeveloper";
    }

    @Override
    protected InstallDirConfig getSettings()
    {
        ProfilerSettings profilerSettings = ApplicationContext.getInstance().getProfilerSettings();
        return profilerSettings.getJDeveloperConfig();
    }

    /**
     * Extraction must succeed before the properties file is written. The success message appears
     * only when both steps succeed; each failing step shows its own error first.
     */
    private void installAddin()
    {
        switch (productCode) {
            case JDEV_10G:
            case JDEV_11G:
                if (!extractAddin()) return;
                // getExtensionsDir is evaluated again here; it succeeded inside extractAddin, so
                // it only fails if the folder disappeared meanwhile.
                if (!writeProperties(getExtensionsDir())) return;
                FrontendApplication.showMessage(dialogParent, "The addin installation was completed successfully.",
                        JOptionPane.INFORMATION_MESSAGE);
                break;
            default:
                throw new RuntimeException("Unknown product code: " + productCode);
        }
    }

    /**
     * Returns false when the extensions folder is missing or the zip cannot be extracted, after
     * showing an error in both cases.
     */
    private boolean extractAddin()
    {
        File extensionsDir = getExtensionsDir();
        if (extensionsDir == null) return false;

        // Matches files and folders whose names begin with the addin prefix. File.delete removes
        // only files and empty folders, so a non-empty old addin folder stays and is overwritten
        // file by file by the extraction.
        File[] profilerFiles = extensionsDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.startsWith("com.zendeno.integrations.jdeveloper");
            }
        });
        if (profilerFiles != null) {
            for (File file : profilerFiles) {
                file.delete();
            }
        }

        File addinFile =  new File(FrontendApplication.getInstance().getIntegrationsDir(), zipName);
        try {
            extractZip(addinFile, extensionsDir);
            return true;
        }
        catch (IOException e) {
            e.printStackTrace();
            FrontendApplication.showMessage(dialogParent, "Cannot extract file\n" + addinFile + "\nto " + extensionsDir,
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Returns null after an error dialog when the folder is not an existing directory. Callers
     * must check for null before using the result.
     */
    private File getExtensionsDir()
    {
        File installDir = new File(installSettings.getInstallDir());
        String extensionsDirName;
        switch (productCode) {
            case JDEV_10G:
            case JDEV_11G:
                extensionsDirName = "jdev/extensions";
                break;
            default:
                throw new RuntimeException("Unknown product code: " + productCode);
        }
        File extensionsDir = new File(installDir, extensionsDirName);
        if (!extensionsDir.isDirectory()) {
            FrontendApplication.showMessage(dialogParent, "The directory " + extensionsDir.getPath() + " does not contain " +
                    "a " + extensionsDirName + " subdirectory.",
                    JOptionPane.ERROR_MESSAGE);
            return null;
        }
        return extensionsDir;
    }
}
