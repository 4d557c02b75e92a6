/*
 * Installs the profiler's NetBeans 6.x integration into an IDE installation chosen by the user.
 * initialize runs a fixed sequence of steps and stops at the first one that reports failure. The
 * steps check that the process is stopped, confirm the install directories, write properties into
 * a user directory, and put the native library directory on the library path. The last step stages
 * the .nbm module plus two library jars and runs the IDE's own updater in a separate JVM. All
 * steps share installSettings, cast to NetBeansConfig, whose home dir is set in chooseInstallDir.
 * The ideN and platformN directory names are found again on each use by listing the install
 * directory.
 */
package com.zendeno.frontend.ide.integration;

import com.install4j.api.windows.WinEnvVars;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.config.InstallDirConfig;
import com.zendeno.frontend.config.NetBeansConfig;
import com.zendeno.frontend.config.ProfilerSettings;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.ui.platform.Platform;
import com.ui.widgets.FileChooser;

import java.awt.Component;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class NetBeansIntegration extends AbstractInstaller {

    /**
     * The only product code the switch methods accept; any other productCode makes getDisplayName,
     * getModuleFileName and getModuleJarName throw a RuntimeException.
     */
    public static final int PRODUCT_CODE = 1;

    private static final String MODULE_NAME = "netbeans6-zendeno.nbm";
    /**
     * Appended to every line this class inserts into the start script, so removeContaining can
     * strip them again on a later run and the patch is not duplicated.
     */
    private static final String MARKER_COMMENT = "# ZendeNo";
    private static final String RESOURCES_DIR = "Contents/Resources/NetBeans/";

    private static final String INTEGRATION_JAR_NAME = "com-zendeno-integrations-netbeans.jar";

    public NetBeansIntegration(int productCode) {
        super(productCode);
    }

    @Override
    public void initialize(Component componentToUseAsParent) {
        super.initialize(componentToUseAsParent);

        // Later steps read the home dir stored in NetBeansConfig, so that value must be set before
        // verifyUserDirectory and installUpdateModule run.
        if (!confirmProcessStopped()) return;
        if (!confirmInstallDirs()) return;
        if (!verifyUserDirectory()) return;
        if (!installIntoPath()) return;
        installUpdateModule();
    }

    @Override
    protected String getExtraInfo() {
        NetBeansConfig netBeansConfig = (NetBeansConfig) installSettings;
        if (netBeansConfig.isHomeDirDefault()) {
            return "";
        } else {
            return "\nVersion-specific user directory: " + netBeansConfig.getHomeDir();
        }
    }

    @Override
    protected String getDisplayName() {
        switch (productCode) {
            case PRODUCT_CODE:
                return "Netbeans 6.x";
            default:
                throw new RuntimeException("Unknown product code: " + productCode);
        }
    }

    @Override
    protected String getProductName() {
        return "Netbeans";
    }

    @Override
    protected InstallDirConfig getSettings() {
        ProfilerSettings zendeNoSettings = ApplicationContext.getInstance().getProfilerSettings();
        return zendeNoSettings.getNetBeansConfig();
    }

    @Override
    protected File validateInstallDir(File dir) {
        // On macOS the chosen path is an application bundle, so the real installation lies under
        // Contents/Resources/NetBeans/ inside it.
        if (Platform.isMacOS()) {
            return new File(dir, RESOURCES_DIR).getAbsoluteFile();
        } else {
            return dir;
        }
    }

    @Override
    protected boolean chooseInstallDir() {
        if (!super.chooseInstallDir()) return false;

        // A directory counts as an installation only if it directly contains at least one
        // directory named ide plus digits and one named platform plus digits.
        if (findIdeDirName() == null || findPlatformDirName() == null) {
            FrontendApplication.showMessage(dialogParent, "The directory " + installSettings.getInstallDir() + " does not seem to be a valid " + getDisplayName() + " installation.", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        String userDirPath;
        String tmpDisplayName = getDisplayName();


        // A result of 1 is the index of "Single user" in the options array; any other result,
        // including a dismissed dialog, is treated as Globally.
        int result = FrontendApplication.showOptionDialog(dialogParent, "Install globally, or for single " + tmpDisplayName + " user only?",
                new String[]{"Globally", "Single user"}, JOptionPane.QUESTION_MESSAGE);
        if (result == 1) {
            JFileChooser fileChooser = new FileChooser();
            fileChooser.setCurrentDirectory(new File(System.getProperty("user.home") + "/.netbeans"));
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fileChooser.setDialogTitle("Choose the version-specific " + tmpDisplayName + " user directory.");
            int chooseResult = fileChooser.showDialog(dialogParent, "Choose");
            if (chooseResult != JFileChooser.APPROVE_OPTION) {
                return false;
            }
            userDirPath = fileChooser.getSelectedFile().toString();
        } else {
            userDirPath = installSettings.getInstallDir();
        }

        NetBeansConfig netBeansConfig = (NetBeansConfig) installSettings;
        netBeansConfig.setHomeDir(userDirPath);
        return true;
    }

    private boolean verifyUserDirectory() {
        // When the home dir is marked default, getUserDirFor ignores the stored path and uses the
        // install dir's platformN directory instead.
        File userDir = getUserDirFor(new File(((NetBeansConfig) installSettings).getHomeDir()));
        return writeProperties(userDir);
    }

    private boolean installIntoPath() {
        // Legacy Windows only shows a warning and still returns true, so the module install goes
        // ahead without the PATH change.
        if (Platform.isLegacyWindows()) {
            showPathWarning();
        } else if (Platform.isWindows()) {
            addToPath();
        } else {
            return patchStartScript();
        }
        return true;
    }

    private boolean patchStartScript() {
        File startScript = new File(installSettings.getInstallDir(), "bin/netbeans");
        List lines = readLines(startScript);
        if (lines == null) return false;

        // Removes lines left by an earlier run before new ones are inserted.
        removeContaining(lines, MARKER_COMMENT);

        // The export lines go directly after the first line starting with #!/bin/sh; a script
        // without one is rejected.
        int shebangLineIndex = indexOfPrefix(lines, "#!/bin/sh");
        if (shebangLineIndex == -1) {
            FrontendApplication.showMessage(dialogParent, "Cannot parse start script:\n" + startScript.getPath(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        File originalLibPath = FrontendApplication.getInstance().getNativeLibDir();
        File secondaryLibPath = FrontendApplication.getInstance().getSecondaryNativeLibDir();

        String libPathVar = Platform.getLibraryPathVariable();
        // For example, if the variable is LD_LIBRARY_PATH and there is no secondary dir, this
        // builds "LD_LIBRARY_PATH=<nativeLibDir>:$LD_LIBRARY_PATH # ZendeNo". The trailing $
        // reference keeps any value the variable already had.
        StringBuilder exportBuilder = new StringBuilder();
        exportBuilder.append(libPathVar).append("=").append(originalLibPath.getPath());
        if (secondaryLibPath != null) {
            exportBuilder.append(":").append(secondaryLibPath.getPath());
        }
        exportBuilder.append(":$").append(libPathVar);
        String exportLibPathLine = exportBuilder.append(" ").append(MARKER_COMMENT).toString();
        String exportVariableName = "export " + libPathVar + " " + MARKER_COMMENT;
        // The assignment goes first and the export second, both ahead of every original command in
        // the script.
        lines.add(shebangLineIndex + 1, exportLibPathLine);
        lines.add(shebangLineIndex + 2, exportVariableName);

        return writeLines(lines, startScript);
    }

    private void addToPath() {
        String libPath = FrontendApplication.getInstance().getNativeLibDir().getPath();

        // This is a plain substring test on the whole PATH, so a longer entry containing libPath
        // also counts as already present.
        if (WinEnvVars.getenv("PATH").indexOf(libPath) > -1) {
            return;
        }

        try {
            // Failures are only printed; addToPath returns nothing, so installIntoPath still
            // reports success.
            WinEnvVars.prependToUserPath(libPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPathWarning() {
        FrontendApplication.showMessage(dialogParent, "The native library path of ZendeNo could not be added\n" +
                "to the PATH environment variable. The integration will still work," +
                "however, the working directory setting will be ignored when profiling.", JOptionPane.ERROR_MESSAGE);
    }

    private void installUpdateModule() {
        File installDir = new File(installSettings.getInstallDir());
        File userDir = new File(((NetBeansConfig) installSettings).getHomeDir());
        // The base dir is install dir/ideN when the home dir is default, otherwise the user-chosen
        // directory.
        File baseDir = getUpdateBaseDir(userDir);
        File downloadDir = new File(baseDir, "update" + File.separator + "download");
        if (!downloadDir.exists()) {
            makeDirectory(downloadDir);
        }
        // Rechecked because the result of makeDirectory is not used; existence is the only success
        // test.
        if (!downloadDir.exists()) {
            FrontendApplication.showMessage(dialogParent, "Cannot create update directory\n" + downloadDir.toString(), JOptionPane.ERROR_MESSAGE);
            return;
        }

        String fileName = getModuleFileName();
        File source = new File(FrontendApplication.getInstance().getBinDir(), fileName);
        File dest = new File(downloadDir, fileName);
        try {
            copyFile(source, dest);
            // The jar under modules is registered by path only; this method does not create it.
            File extDir = new File(baseDir, "modules");
            File nbJar = new File(extDir, getModuleJarName());
            registerFile(nbJar);
        } catch (IOException e) {
            e.printStackTrace();
            FrontendApplication.showMessage(dialogParent, "Cannot copy file\n" + source + "\nto " + dest, JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Short-circuits: if the first jar fails, the second is not copied and the updater is not
        // run.
        if (!copyLibraryJar(baseDir, "jide-common.jar") || !copyLibraryJar(baseDir, "jide-grids.jar")) {
            return;
        }
        runUpdater(dialogParent, installDir, userDir, dest);
    }

    private boolean copyLibraryJar(File baseDir, String fileName) {
        // Library jars are read from a lib directory that sits beside the bin directory.
        File libDir = new File(FrontendApplication.getInstance().getBinDir(), "../lib");
        File extDir = new File(baseDir, "modules/ext");
        extDir.mkdirs();

        File source = new File(libDir, fileName);
        File dest = new File(extDir, fileName);

        try {
            copyFile(source, dest);
            registerFile(dest);
        } catch (IOException e) {
            e.printStackTrace();
            FrontendApplication.showMessage(dialogParent, "Cannot copy file\n" + source + "\nto " + dest, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    private void runUpdater(Component parentComponent, File installDir, File userDir, File updateNbmPath) {
        File javaHomeFile = new File(System.getProperty("java.home"));

        // The updater runs on the same Java installation as this application.
        String java = javaHomeFile + File.separator + "bin" + File.separator + "java";
        // The classpath points at the platformN updater.jar, netbeans.home at the ideN directory,
        // and netbeans.user at the stored home dir, not at the result of getUserDirFor.
        String[] args = new String[]{
                java,
                "-classpath", getUpdaterJarPath(installDir),
                "-Dnetbeans.home=" + getIdeDirPath(),
                "-Dnetbeans.user=" + userDir.toString(),
                "-Xmx96m",
                "org.netbeans.updater.UpdaterFrame"
        };

        Process proc;
        try {
            // Output is merged and discarded so the child never blocks on an unread pipe.
            proc = new ProcessBuilder(args).directory(installDir)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
        } catch (IOException ex) {
            showUpdaterError(parentComponent);
            return;
        }

        try {
            // Blocks the calling thread until the updater exits; a nonzero exit code is treated
            // the same as a failed launch.
            proc.waitFor();
            if (proc.exitValue() != 0) {
                showUpdaterError(parentComponent);
                return;
            }
        } catch (InterruptedException ex) {
            showUpdaterError(parentComponent);
            return;
        } catch (IllegalThreadStateException ex) {
            showUpdaterError(parentComponent);
            return;
        }

        // The staged .nbm is deleted only after the updater succeeds. On any failure it stays in
        // update/download, which is why the error message asks the user to restart the IDE.
        updateNbmPath.delete();

        FrontendApplication.showMessage(parentComponent, "The module installation was completed successfully.", JOptionPane.INFORMATION_MESSAGE);
    }

    private void showUpdaterError(Component parentComponent) {
        FrontendApplication.showMessage(parentComponent, getDisplayName() + " updater could not be started\n" +
                "Please restart the IDE twice to complete the installation.", JOptionPane.ERROR_MESSAGE);
    }

    private String getModuleFileName() {
        switch (productCode) {
            case PRODUCT_CODE:
                return MODULE_NAME;
            default:
                throw new RuntimeException("Unknown product code: " + productCode);
        }
    }

    private String getModuleJarName() {
        switch (productCode) {
            case PRODUCT_CODE:
                return INTEGRATION_JAR_NAME;
            default:
                throw new RuntimeException("Unknown product code: " + productCode);
        }
    }


    private File getPlatformDir(File dir) {
        // The platformN name is always looked up in the configured install dir, whatever dir is
        // passed in.
        return new File(dir, findPlatformDirName());
    }

    private String getUpdaterJarPath(File installDir) {
        return new File(getPlatformDir(installDir), "modules" + File.separator + "ext" + File.separator + "updater.jar").getPath();
    }

    private File getUpdateBaseDir(File manuallySelectedUserDir) {
        NetBeansConfig netBeansConfig = (NetBeansConfig) installSettings;
        if (netBeansConfig.isHomeDirDefault()) {
            return new File(installSettings.getInstallDir(), findIdeDirName());
        } else {
            return manuallySelectedUserDir;
        }
    }

    private String findIdeDirName() {
        String[] listFiles = new File(installSettings.getInstallDir()).list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // matches tests the whole name: "ide12" is accepted, while "ide" and "ide12x" are
                // not.
                return new File(dir, name).isDirectory() && name.matches("ide\\d+");
            }
        });
        return firstOrNull(listFiles);
    }

    private String findPlatformDirName() {
        String[] listFiles = new File(installSettings.getInstallDir()).list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return new File(dir, name).isDirectory() && name.matches("platform\\d+");
            }
        });
        return firstOrNull(listFiles);
    }

    private String firstOrNull(String[] listFiles) {
        if (listFiles == null || listFiles.length == 0) return null;
        // File.list gives no order, so with several matches such as ide11 and ide12 the one listed
        // first is used.
        return listFiles[0];
    }

    private File getUserDirFor(File manuallySelectedUserDir) {
        NetBeansConfig netBeansConfig = (NetBeansConfig) installSettings;
        if (netBeansConfig.isHomeDirDefault()) {
            // In the default case properties are written into the install dir's platformN
            // directory.
            return new File(installSettings.getInstallDir(), findPlatformDirName());
        } else {
            return manuallySelectedUserDir;
        }
    }

    private String getIdeDirPath() {
        // Becomes the netbeans.home system property for the updater process.
        return new File(installSettings.getInstallDir(), findIdeDirName()).getPath();
    }


}
