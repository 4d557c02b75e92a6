/*
 * Installs an IDE plugin for one of nine product codes. The constructor picks the bundled zip.
 * initialize asks the user to close the IDE and to confirm a directory, then installPlugin unpacks
 * the zip into a plugin folder, writes the properties file there, and shows version-specific
 * instructions. For code ECLIPSE_32 it also offers to patch matching server descriptor jars: each
 * jar is backed up with a .jpbak suffix and rebuilt with a plugin.xml in which launch
 * configuration types list run and debug modes. For the 3.x codes other than RAD_6, cached
 * contribution files in the runtime configuration directory are deleted after installation.
 */
package com.zendeno.frontend.ide.integration;

import com.io.files.FileUtil2;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.config.InstallDirConfig;
import com.zendeno.frontend.config.ProfilerSettings;
import com.zendeno.frontend.settings2.ApplicationContext;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Installs the ZendeNo plugin into Eclipse-based IDEs; product codes increase with the Eclipse
 * version, which the comparisons with ECLIPSE_34 and ECLIPSE_35 depend on.
 */
public class EclipseInstaller extends AbstractInstaller
{
    /**
     * WSAD_5 (2) and RAD_6 (7) sit between version codes, so the ordered comparisons classify them
     * too: RAD_6 is below ECLIPSE_34, so getPluginsDir always uses plugins for it.
     */
    public static final int ECLIPSE_2 = 1;
    public static final int WSAD_5 = 2;
    public static final int ECLIPSE_30 = 3;
    public static final int ECLIPSE_31 = 4;
    public static final int ECLIPSE_32 = 5;
    public static final int ECLIPSE_33 = 6;
    public static final int RAD_6 = 7;
    public static final int ECLIPSE_34 = 8;
    public static final int ECLIPSE_35 = 9;

    /**
     * Name of the subdirectory that receives the extracted plugin and its properties file.
     */
    private static final String PLUGIN_ID = "com.zendeno.integrations.eclipse";

    /**
     * Looked up in the application's integrations directory. ECLIPSE_2 and WSAD_5 share one zip,
     * and ECLIPSE_30 and RAD_6 share another.
     */
    private static final String ECLIPSE2_ZIP = "eclipse2-zendeno.zip";
    private static final String ECLIPSE3_ZIP = "eclipse3-zendeno.zip";
    private static final String ECLIPSE31_ZIP = "eclipse31-zendeno.zip";
    private static final String ECLIPSE32_ZIP = "eclipse32-zendeno.zip";
    private static final String ECLIPSE33_ZIP = "eclipse33-zendeno.zip";
    private static final String ECLIPSE34_ZIP = "eclipse34-zendeno.zip";
    private static final String ECLIPSE35_ZIP = "eclipse35-zendeno.zip";

    /**
     * Jar file name prefixes searched in the plugins directory by backupWtpDescriptors.
     */
    private static final String TOMCAT_PLUGIN_ID = "org.eclipse.jst.server.tomcat.core";
    private static final String GENERIC_PLUGIN_ID = "org.eclipse.jst.server.generic.core";
    /**
     * Relative to the install directory. Files in it whose names start with either prefix below
     * are deleted by deleteContributionFiles.
     */
    private static final String RUNTIME_CONFIG_DIR = "configuration/org.eclipse.core.runtime";
    private static final String CONTRIBUTIONS_PREFIX = ".contributions.";
    private static final String CONTRIBUTORS_PREFIX = ".contributors.";

    /**
     * Fixed by the constructor; any code not listed there throws, so no instance exists without a
     * zip name.
     */
    private String zipName;

    public EclipseInstaller(int productCode)
    {
        super(productCode);

        switch (productCode) {
            case ECLIPSE_2:
            case WSAD_5:
                zipName = ECLIPSE2_ZIP;
                break;
            case ECLIPSE_30:
            case RAD_6:
                zipName = ECLIPSE3_ZIP;
                break;
            case ECLIPSE_31:
                zipName = ECLIPSE31_ZIP;
                break;
            case ECLIPSE_32:
                zipName = ECLIPSE32_ZIP;
                break;
            case ECLIPSE_33:
                zipName = ECLIPSE33_ZIP;
                break;
            case ECLIPSE_34:
                zipName = ECLIPSE34_ZIP;
                break;
            case ECLIPSE_35:
                zipName = ECLIPSE35_ZIP;
                break;
            default:
                throw new RuntimeException("Unknown product code: " + productCode);
        }
    }

    /**
     * Each confirmation returns early on refusal; installation then runs synchronously inside
     * initialize.
     */
    @Override
    public void initialize(Component dialogParent)
    {
        super.initialize(dialogParent);

        if (!confirmProcessStopped()) return;
        if (!confirmInstallDirs()) return;
        installPlugin();
    }

    @Override
    protected String getDisplayName()
    {
        switch (productCode) {
            case ECLIPSE_2: return "Eclipse 2.x";
            case WSAD_5: return "IBM WSAD 5.x";
            case ECLIPSE_30: return "Eclipse 3.0";
            case ECLIPSE_31: return "Eclipse 3.1";
            case ECLIPSE_32: return "Eclipse 3.2";
            case ECLIPSE_33: return "Eclipse 3.3";
            case RAD_6: return "RAD 6.0";
            case ECLIPSE_34: return "Eclipse 3.4";
            case ECLIPSE_35: return "Eclipse 3.5";
            default: throw new RuntimeException("Unknown product code: " + productCode);
        }
    }

    @Override
    protected String getProductName()
    {
        return "Eclipse";
    }

    /**
     * All six 3.x codes share one saved configuration, so a directory chosen for one of them is
     * offered for the others.
     */
    @Override
    protected InstallDirConfig getSettings()
    {
        ProfilerSettings profilerSettings = ApplicationContext.getInstance().getProfilerSettings();
        switch (productCode) {
            case ECLIPSE_2: return profilerSettings.getEclipseConfig();
            case WSAD_5: return profilerSettings.getWsad5Config();
            case ECLIPSE_30:
            case ECLIPSE_31:
            case ECLIPSE_32:
            case ECLIPSE_33:
            case ECLIPSE_34:
            case ECLIPSE_35:
                return profilerSettings.getEclipse3Config();
            case RAD_6: return profilerSettings.getRad6Config();
            default: throw new RuntimeException("Unknown product code: " + productCode);
        }
    }

    /**
     * A directory with a plugins subfolder is accepted as-is. For WSAD_5 and RAD_6, a directory
     * whose eclipse subfolder holds plugins is also accepted, and that subfolder is what gets
     * stored. Example: choosing R, where R/plugins is missing but R/eclipse/plugins exists, stores
     * R/eclipse. Every other case shows an error and returns null.
     */
    @Override
    protected File validateInstallDir(File dir)
    {
        if (new File(dir, "plugins/").exists()) return dir;

        if (productCode == WSAD_5 || productCode == RAD_6) {
            if (new File(dir, "eclipse/plugins/").exists()) return new File(dir, "eclipse");

            FrontendApplication.showMessage(dialogParent, "The directory " + dir.getPath() + " does not contain " +
                    "an \"eclipse\" subdirectory.",
                    JOptionPane.ERROR_MESSAGE);
        }
        else {
            FrontendApplication.showMessage(dialogParent, "The directory " + dir.getPath() + " does not contain " +
                    "a \"plugins\" subdirectory.",
                    JOptionPane.ERROR_MESSAGE);
        }
        return null;
    }

    private void installPlugin()
    {
        try {
            // installJar and writeConfig show their own errors before returning false, so this
            // returns silently. Descriptor patching runs only after both succeed.
            if (!installJar() || !writeConfig()) return;
            if (productCode == ECLIPSE_32) backupWtpDescriptors();
        }
        catch (IOException e) {
            FrontendApplication.showMessage(dialogParent, "A IOException occurred while installing the " + getDisplayName() + " plugin:\n" + e.getMessage(),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // On this path every outcome shows one final message; failed steps return before reaching
        // it.
        if (productCode == RAD_6) {
            FrontendApplication.showMessage(dialogParent,
                    "<html>The plugin installation was completed successfully.<br>" +
                    "To get rid of collision messages, please perform the following steps manually:<br>" +
                    "<ol><li>Locate eclipse/plugins/org.eclipse.hyades.trace.ui_n.n.n/plugin.xml" +
                    "<li>Replace \"profile\" with \"tptp\" (the quotes are part of the search and replace expressions) in that file" +
                    "<li>Delete the directory eclipse/configuration/org.eclipse.osgi. The cache will be rebuilt on the next startup of RAD." +
                    "</ol><br>" +
                    "To profile the embedded Websphere 6 base server, please use the server integration wizard for Websphere 6.",
                    JOptionPane.INFORMATION_MESSAGE);
        }
        else {
            String perspective, actionName, help;
            if (productCode == ECLIPSE_2 || productCode == WSAD_5) {
                perspective = "<b>Window->Customize perspective->Other</b>";
                actionName = "ZendeNo";
                help = "";
            }
            else {
                // Codes below ECLIPSE_35 that reach this branch are 3 to 6 and ECLIPSE_34; RAD_6
                // was handled above.
                if (productCode < ECLIPSE_35) {
                    perspective = "<b>Window->Customize perspective->Command</b>";
                    help = "<br><br>It is advisable to start eclipse with the <b>-clean</b> command line parameter<br>" +
                            "the first time in order to force eclipse to detect new plugins.<br><br>" +
                            "Please make sure that you use the full eclipse SDK. The ZendeNo integration<br>" +
                            "does not work with partial eclipse installations.";
                }
                else {
                    perspective = "<b>Window->Customize perspective->Command Groups Availability</b>";
                    help = "<br><br>It is advisable to start eclipse with the <b>-clean</b> command line parameter<br>" +
                            "the first time in order to force eclipse to detect new plugins.<br>";
                }
                actionName = "Profile";
                // Only the codes in this branch clear the cached contribution files, and only
                // after the plugin has been extracted and configured.
                deleteContributionFiles();
            }

            FrontendApplication.showMessage(dialogParent,
                    "<html>The plugin installation was completed successfully.<br>" +
                    "You might need to enable the \"" + actionName + "\" actions in " + getDisplayName() + " under<br><br>" +
                    perspective + help,
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * The dropins folder is used only for ECLIPSE_34 and ECLIPSE_35, and only if it already
     * exists; otherwise plugins is used. installJar and writeConfig both call this, so the
     * properties file lands next to the extracted plugin.
     */
    private File getPluginsDir(File installDir)
    {
        File dropins = new File(installDir, "dropins");
        if (productCode >= ECLIPSE_34 && dropins.exists()) return dropins;
        else return new File(installDir, "plugins");
    }

    /**
     * Returns false after ensureDirectory's error dialog; an IOException from the zip propagates
     * to installPlugin. Existing plugin files are overwritten.
     */
    private boolean installJar() throws IOException
    {
        File installDir = new File(installSettings.getInstallDir());
        File targetDir = new File(getPluginsDir(installDir), PLUGIN_ID);
        File jarFile = new File(FrontendApplication.getInstance().getIntegrationsDir(), zipName);

        if (!ensureDirectory(targetDir)) return false;
        extractZip(jarFile, targetDir);
        return true;
    }

    private boolean writeConfig()
    {
        File installDir = new File(installSettings.getInstallDir());
        return writeProperties(new File(getPluginsDir(installDir), PLUGIN_ID));
    }

    /**
     * Scans only install/plugins, never dropins. If several jars match one prefix, the last one
     * returned by listFiles wins, so at most one jar per prefix is patched. Answering anything but
     * Yes (index 0) leaves both jars untouched.
     */
    private void backupWtpDescriptors()
    {
        File tomcatDescriptor = null;
        File genericDescriptor = null;

        File pluginsDir = new File(installSettings.getInstallDir(), "plugins");
        File[] files = pluginsDir.listFiles();
        for (File file : files) {
            String fileName = file.getName();
            if (file.isFile() && fileName.endsWith(".jar")) {
                if (fileName.startsWith(TOMCAT_PLUGIN_ID)) {
                    tomcatDescriptor = file;
                }
                else if (fileName.startsWith(GENERIC_PLUGIN_ID)) {
                    genericDescriptor = file;
                }
            }
        }

        if (tomcatDescriptor != null || genericDescriptor != null) {
            String message = "WTP has been detected in your eclipse installation. Do you wish\n" +
                    "to change the default profiler to ZendeNo? If you answer yes,\n" +
                    "the original WTP plugin descriptors will be backed up. If you\n" +
                    "answer no, you will not be able to use ZendeNo with WTP.";
            String[] options = new String[] { "Yes", "No" };
            int code = FrontendApplication.showOptionDialog(dialogParent, message, options, 3);
            if (code == 0) {
                if (tomcatDescriptor != null) patchDescriptor(tomcatDescriptor);
                if (genericDescriptor != null) patchDescriptor(genericDescriptor);
            }
        }
    }

    /**
     * A missing directory makes listFiles return null, so nothing happens. Subdirectories are
     * skipped, and the results of delete are ignored.
     */
    private void deleteContributionFiles()
    {
        File configDir = new File(installSettings.getInstallDir(), RUNTIME_CONFIG_DIR);
        File[] files = configDir.listFiles();
        if (files != null) {
            for (File file : files) {
                String fileName = file.getName();
                if (file.isFile() && (fileName.startsWith(CONTRIBUTIONS_PREFIX) || fileName.startsWith(CONTRIBUTORS_PREFIX))) {
                    file.delete();
                }
            }
        }
    }

    // Keeps the zip stream open when the XML parser closes its reader.
    private static class NoCloseInputStream extends FilterInputStream
    {
        public NoCloseInputStream(InputStream in)
        {
            super(in);
        }

        /**
         * Ignoring close keeps the ZipInputStream usable for getNextEntry after each plugin.xml is
         * parsed; the real close happens in patchDescriptor's finally block.
         */
        @Override
        public void close() throws IOException { }
    }

    /**
     * Moves the jar to a .jpbak backup, then rebuilds the jar from that backup, copying every
     * entry unchanged except plugin.xml, which gets the added launch modes. On success, the
     * rebuilt jar is registered as "backup". On an I/O or parse error, the partial jar is deleted
     * and the backup is renamed back, restoring the original file name.
     */
    private void patchDescriptor(File descriptor)
    {
        File backup = new File(descriptor.getAbsolutePath() + ".jpbak");

        // An existing backup is kept rather than overwritten, so a rerun rebuilds from the first,
        // unpatched copy.
        if (!backup.exists()) {
            boolean renamed = descriptor.renameTo(backup);
            if (!renamed) {
                FrontendApplication.showMessage(dialogParent, "Could not move " + descriptor.getAbsolutePath() + ". WTP profiling won't be fully functional.",
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        // This is reached with the jar still present when a backup already existed; it is removed
        // so that it can be rebuilt from the backup.
        if (descriptor.exists()) {
            boolean deleted = descriptor.delete();
            if (!deleted) {
                FrontendApplication.showMessage(dialogParent, "Could not replace " + descriptor.getAbsolutePath() + ". WTP profiling won't be fully functional.",
                        JOptionPane.WARNING_MESSAGE);
            }
        }

        try {
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(backup)));
            ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(descriptor)));
            try {
                ZipEntry entry = zin.getNextEntry();
                while (entry != null) {
                    // A new entry with the original name is written, so that its size and CRC are
                    // computed from the written content.
                    zout.putNextEntry(new ZipEntry(entry.getName()));
                    String name = entry.getName();
                    if (name.equals("plugin.xml")) {
                        SAXBuilder builder = new SAXBuilder();
                        // With both features off, the parser does not load external entities
                        // referenced by plugin.xml.
                        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        // The entry is read as UTF-8. NoCloseInputStream stops the builder from
                        // closing zin along with its reader.
                        Document doc = builder.build(new InputStreamReader(new NoCloseInputStream(zin), "UTF-8"));
                        Element rootElement = doc.getRootElement();
                        addLaunchModes(rootElement);
                        // Raw format writes the document without reformatting its whitespace.
                        XMLOutputter xmlOut = new XMLOutputter(Format.getRawFormat());
                        xmlOut.output(doc, zout);
                    }
                    else {
                        // Copies until the current entry ends, since ZipInputStream reports end of
                        // stream at each entry boundary.
                        FileUtil2.copyStream(zin, zout);
                    }

                    entry = zin.getNextEntry();
                }
            }
            finally {
                zin.close();
                // Closing the last entry and then the stream finishes the zip's central directory;
                // without this the rebuilt jar would be unreadable.
                zout.closeEntry();
                zout.close();
            }
            backupRegistry(descriptor);
        }
        catch (IOException e) {
            e.printStackTrace();
            FrontendApplication.showMessage(dialogParent, "Could not write " + descriptor.getAbsolutePath() + ". WTP profiling won't be fully functional.",
                    JOptionPane.WARNING_MESSAGE);
            descriptor.delete();
            backup.renameTo(descriptor);
        }
        catch (JDOMException e) {
            e.printStackTrace();
            FrontendApplication.showMessage(dialogParent, "Could not read plugin.xml from " + descriptor.getAbsolutePath() + ". WTP profiling won't be fully functional.",
                    JOptionPane.WARNING_MESSAGE);
            descriptor.delete();
            backup.renameTo(descriptor);
        }
    }

    /**
     * Only direct extension children of the root whose point is the launch configuration types
     * extension point are changed. In each of them, every launchConfigurationType gets modes set
     * to "run, debug", replacing any earlier value.
     */
    private void addLaunchModes(Element parent)
    {
        // JDOM returns a raw List, hence the unchecked cast to Element.
        for (Element extension : (List<Element>) parent.getChildren("extension")) {
            String point = extension.getAttributeValue("point");
            if ("org.eclipse.debug.core.launchConfigurationTypes".equals(point)) {
                for (Element configType : (List<Element>) extension.getChildren("launchConfigurationType")) {
                    configType.setAttribute("modes", "run, debug");
                }
            }
        }
    }

}
