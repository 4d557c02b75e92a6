/*
 * Base for IDE plugin installers. A subclass's initialize calls back into these helpers to confirm
 * that the IDE is closed, pick and validate an install directory, and then unpack or copy files
 * into it. Every file, directory or properties file created through these helpers is passed to
 * registerFile. That records it under a numbered child node in both the user and the system
 * preference trees, keyed by canonical path, with its type and the parent of the application's bin
 * directory as origin. initialize must run first, because it sets dialogParent and
 * installSettings, which the dialog and directory helpers read.
 */
package com.zendeno.frontend.ide.integration;

import com.ui.widgets.FileChooser;
import com.io.files.FileUtil2;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.config.InstallDirConfig;
import com.zendeno.frontend.files.FileUtils;
import com.ui.platform.Platform;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public abstract class AbstractInstaller
{
    /**
     * Set once by the subclass constructor; subclasses switch on it to pick zips, names and
     * settings.
     */
    protected int productCode;
    /**
     * Owner of every dialog shown here; null until initialize runs.
     */
    protected Component dialogParent;
    /**
     * Saved directory settings from getSettings; null until initialize runs, so chooseInstallDir
     * and confirmInstallDirs must not be called earlier.
     */
    protected InstallDirConfig installSettings;

    /**
     * Keys and file name of the properties file that writeProperties drops into the plugin
     * directory.
     */
    protected static final String EXECUTABLE_KEY = "zendenoExecutable";
    protected static final String TIMESTAMP_KEY = "timestamp";
    protected static final String PROPERTIES_FILE = "zendeno.properties";

    public AbstractInstaller(int productCode)
    {
        this.productCode = productCode;
    }

    /**
     * Failures to persist either preference tree are ignored, so callers get no signal that
     * registrations may be lost.
     */
    public void flushPreferences()
    {
        try {
            getUserPrefs().flush();
        }
        catch (BackingStoreException e) { }
        try {
            getSystemPrefs().flush();
        }
        catch (BackingStoreException e) { }
    }

    protected abstract String getProductName();

    protected abstract String getDisplayName();

    protected abstract InstallDirConfig getSettings();

    /**
     * Only the first option (index 0, "OK") counts as confirmation; Cancel or any other return
     * value gives false.
     */
    protected boolean confirmProcessStopped()
    {
        String productName = getDisplayName();
        String message = "If " + productName + " is currently running, please close it now.";
        String[] options = new String[] { "OK", "Cancel" };
        int code = FrontendApplication.showOptionDialog(dialogParent, message, options, 2);
        return code == 0;
    }

    /**
     * Returns true only when a directory is now stored in installSettings. With a saved directory,
     * Yes keeps it, No opens the chooser, and Cancel aborts. With no saved directory (empty
     * string), the chooser opens directly. For example, if the user answers No (code 1) and then
     * cancels the chooser, the result is false.
     */
    protected boolean confirmInstallDirs()
    {
        if (installSettings.getInstallDir().length() > 0) {
            String productName = getProductName();
            String message = "Use saved " + productName + " directories ?\n\n" +
                    "Installation directory: " + installSettings.getInstallDir() +
                    getExtraInfo();
            String[] options = new String[] { "Yes", "No", "Cancel" };
            int code = FrontendApplication.showOptionDialog(dialogParent, message, options, 3);
            // -1 is handled the same as Cancel.
            if (code == 2 || code == -1) return false;
            if (code == 1) {
                if (!chooseInstallDir()) return false;
            }
        }
        else {
            if (!chooseInstallDir()) return false;
        }
        return true;
    }

    /**
     * Hook whose text is appended after the install directory line of the confirmation; the
     * default adds nothing.
     */
    protected String getExtraInfo()
    {
        return "";
    }

    /**
     * Hook for the chooser mode; subclasses may return another JFileChooser mode.
     */
    protected int getFileSelectionMode()
    {
        return JFileChooser.DIRECTORIES_ONLY;
    }

    /**
     * Stores the validated directory, which can differ from the one the user selected, since
     * validateInstallDir may map it to a subdirectory. Nothing is stored when the chooser is
     * cancelled or validation returns null.
     */
    protected boolean chooseInstallDir()
    {
        String productName = getDisplayName();
        JFileChooser chooser = new FileChooser();
        chooser.setFileSelectionMode(getFileSelectionMode());
        chooser.setDialogTitle("Choose " + productName + " install directory");
        int chosen = chooser.showDialog(dialogParent, "Choose");
        if (chosen != JFileChooser.APPROVE_OPTION) return false;

        File installDir = chooser.getSelectedFile();
        File validatedInstallDir = validateInstallDir(installDir);
        if (validatedInstallDir == null) return false;

        installSettings.setInstallDir(validatedInstallDir.toString());

        return true;
    }

    /**
     * Hook that returns the directory to store, or null to reject the choice; the default accepts
     * the selection unchanged.
     */
    protected File validateInstallDir(File dir)
    {
        return dir;
    }

    public void initialize(Component dialogParent)
    {
        this.dialogParent = dialogParent;
        installSettings = getSettings();
    }

    /**
     * Missing directories are created together with their parents through makeDirectory, so the
     * new leaf is registered. On failure, an error dialog is shown and false is returned.
     */
    protected boolean ensureDirectory(File directory)
    {
        if (!directory.exists()) {
            boolean ok = makeDirectory(directory);
            if (!ok) {
                FrontendApplication.showMessage(dialogParent, "The directory " + directory.toString() + "\n" +
                        "could not be created.",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Every entry is extracted with overwrite set, so existing files in targetDir are replaced.
     */
    protected void extractZip(File zipFile, File targetDir) throws IOException
    {
        ZipFile zip = new ZipFile(zipFile);
        for (Enumeration i = zip.entries(); i.hasMoreElements();) {
            ZipEntry entry = (ZipEntry) i.nextElement();
            extractEntry(zip, entry, targetDir, true);
        }
    }

    /**
     * Entry names are resolved relative to outputRoot. Directory entries are skipped, because
     * folders are created from each file's parent path instead.
     */
    protected void extractEntry(ZipFile zip, ZipEntry entry, File outputRoot, boolean overwrite) throws IOException
    {
        if (entry.isDirectory()) return;

        String name = entry.getName();
        File output = new File(outputRoot, name);
        if (output.exists() && !overwrite) {
            return;
        }

        File parent = output.getParentFile();
        // FileOutputStream cannot create missing folders, so any missing parents are made, and
        // registered, first.
        if (!parent.isDirectory()) {
            makeDirectory(parent);
        }

        InputStream is = null;
        FileOutputStream os = null;
        try {
            is = zip.getInputStream(entry);
            os = new FileOutputStream(output);
            // Registering right after the stream opens means the file already exists on disk, so
            // registerFile records it as "file". It is recorded even if the copy then fails.
            registerFile(output);
            FileUtil2.copyStream(is, os);
        }
        finally {
            // Errors raised while closing are ignored, so only failures while opening or copying
            // reach the caller.
            try {
                if (os != null) os.close();
                if (is != null) is.close();
            }
            catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * The target is registered only after the copy succeeds; an IOException skips registration.
     */
    protected void copyFile(File source, File target) throws IOException
    {
        FileUtil2.copyFile(source, target);
        registerFile(target);
    }

    /**
     * mkdirs also creates parents, but only the leaf directory is registered. An already existing
     * directory makes mkdirs return false, so it is neither registered nor reported as created.
     */
    protected boolean makeDirectory(File directory)
    {
        boolean created = directory.mkdirs();
        if (created) registerFile(directory);
        return created;
    }

    /**
     * Records the path with type "backup" instead of "file" or "dir", in both preference trees.
     */
    protected void backupRegistry(File target)
    {
        writeRegistry(target, getUserPrefs(), "backup");
        writeRegistry(target, getSystemPrefs(), "backup");
    }

    protected void registerFile(File fileOrDirectory)
    {
        // The type is read from the current disk state, so this must be called after the file or
        // directory exists; otherwise it is recorded as "file".
        String prefix = fileOrDirectory.isDirectory() ? "dir" : "file";
        writeRegistry(fileOrDirectory, getUserPrefs(), prefix);
        writeRegistry(fileOrDirectory, getSystemPrefs(), prefix);
    }

    private void writeRegistry(File fileOrDirectory, Preferences rootNode, String prefix)
    {
        try {
            // The canonical path makes different spellings of the same file map to one node.
            // Registering a path again overwrites type, name and origin in that same node.
            String absolute = fileOrDirectory.getCanonicalPath();
            Preferences node = findOrCreateNode(absolute, rootNode);
            node.put("type", prefix);
            node.put("name", absolute);
            node.put("origin", FrontendApplication.getInstance().getBinDir().getParent());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns the child node registered for the path, or a new node numbered after the highest existing one.
    private Preferences findOrCreateNode(String absolutePath, Preferences rootNode) throws BackingStoreException
    {
        // Example: children "1", "2" and "5" with no matching name give a new node "6"; no
        // children at all gives "1". A child name that is not a number is printed and ignored for
        // numbering, but it is still matched by name.
        int maxId = 0;
        String[] childNames = rootNode.childrenNames();
        for (String childName : childNames) {
            Preferences node = rootNode.node(childName);
            if (node.get("name", "").equals(absolutePath)) return node;

            try {
                int id = Integer.parseInt(childName);
                maxId = Math.max(maxId, id);
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return rootNode.node(String.valueOf(maxId + 1));
    }

    /**
     * Both trees use the same node path, so each registration is written twice, once per tree.
     */
    private Preferences getSystemPrefs()
    {
        return Preferences.systemRoot().node("/com/zendeno/integrations/files");
    }

    private Preferences getUserPrefs()
    {
        return Preferences.userRoot().node("/com/zendeno/integrations/files");
    }

    /**
     * Picks the launcher per OS: an .exe in the bin directory on Windows, a shell script in the
     * script directory on macOS, and an extensionless launcher in the bin directory elsewhere.
     */
    protected String getExecutablePath()
    {
        FrontendApplication application = FrontendApplication.getInstance();
        File bin = application.getBinDir();
        File executable;
        if (Platform.isWindows()) executable = new File(bin, "zendeno.exe");
        else if (Platform.isMacOS()) executable = new File(application.getScriptDir(), "zendeno.sh");
        else executable = new File(bin, "zendeno");
        return executable.toString();
    }

    /**
     * Writes the executable path and the current time in milliseconds to zendeno.properties in
     * the given directory; returns false after showing an error when writing fails.
     */
    protected boolean writeProperties(File directory)
    {
        File propertiesFile = new File(directory, PROPERTIES_FILE);
        try {
            FileOutputStream os = new FileOutputStream(propertiesFile);
            // Registered once the stream has created the file, before any content is written.
            registerFile(propertiesFile);

            Properties p = new Properties();
            p.setProperty(EXECUTABLE_KEY, getExecutablePath());
            // Calendar.getInstance().getTimeInMillis() is the current time as milliseconds since
            // the epoch, stored as decimal text.
            p.setProperty(TIMESTAMP_KEY, String.valueOf(Calendar.getInstance().getTimeInMillis()));
            p.store(os, null);
            os.close();
        }
        catch (IOException e) {
            FrontendApplication.showMessage(dialogParent, "Cannot write properties file:\n" + propertiesFile.toString(), JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Delegates to FileUtils and passes dialogParent along as the owner for that helper's dialogs.
     */
    protected List<String> readLines(File file)
    {
        return FileUtils.readLines(file, dialogParent);
    }

    protected boolean writeLines(List<String> lines, File file)
    {
        return FileUtils.writeLines(lines, file, dialogParent, null);
    }

    /**
     * Returns the index of the first line that starts with prefix, or -1. previousIndex right
     * after next() is the index of the element just returned. Example: lines "a", "#x", "#y" with
     * prefix "#" give 1.
     */
    protected int indexOfPrefix(List lines, String prefix)
    {
        int index = -1;
        for (ListIterator li = lines.listIterator(); li.hasNext();) {
            String line = (String) li.next();
            if (line.startsWith(prefix)) {
                index = li.previousIndex();
                break;
            }
        }
        return index;
    }

    /**
     * Matches the text anywhere in a line, not only at its start, unlike indexOfPrefix.
     */
    protected boolean containsText(List<String> lines, String text)
    {
        for (String line : lines) {
            if (line.indexOf(text) > -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removal goes through the iterator, so the list can shrink during the loop without a
     * ConcurrentModificationException. The list must support remove.
     */
    protected void removeContaining(List<String> lines, String text)
    {
        for (ListIterator li = lines.listIterator(); li.hasNext();) {
            String line = (String) li.next();
            if (line.indexOf(text) > -1) {
                li.remove();
            }
        }
    }

    protected void showInternalError()
    {
        FrontendApplication.showMessage(dialogParent, "An internal error has ocurred. Please check the error log file.", JOptionPane.ERROR_MESSAGE);
    }
}
