/*
 * Install4j uninstall action that removes IDE integration files recorded in Java preferences under
 * /com/zendeno/integrations/files, first in the system root and then in the user root. Each child
 * node describes one directory, file or backed-up file, together with the installation directory
 * it came from. Only nodes whose origin equals this installation's canonical directory are
 * processed and removed. Backed-up files are restored from their .jpbak copy, other files are
 * deleted, and directories are deleted last, longest path first.
 */
package com.zendeno.uninstall;

import com.exe4j.runtime.util.FileUtil;
import com.install4j.api.actions.AbstractUninstallAction;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.install4j.runtime.installer.helper.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class IntegrationUninstaller extends AbstractUninstallAction {
    public static final String INTEGRATIONS_NODE = "/com/zendeno/integrations/files";
    public static final String BACKUP_SUFFIX = ".jpbak";

    /**
     * Keys stored in each integration child node.
     */
    public static final String KEY_TYPE = "type", KEY_NAME = "name", KEY_ORIGIN = "origin";
    public static final String TYPE_DIR = "dir", TYPE_FILE = "file", TYPE_BACKUP = "backup";

    public boolean uninstall(UninstallerContext uninstallerContext) throws UserCanceledException {
        ProgressInterface progressInterface = uninstallerContext.getProgressInterface();
        if (progressInterface != null) {
            progressInterface.setStatusMessage("Removing IDE integrations ...");
            progressInterface.setIndeterminateProgress(true);
            progressInterface.setDetailMessage("");
            try {
                // The half-second pause comes after the status is set and before any preferences
                // are touched.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        // Each call catches its own exceptions, so a failure under the system root does not stop
        // the user root from being processed.
        removeIntegrations(uninstallerContext, Preferences.systemRoot());
        removeIntegrations(uninstallerContext, Preferences.userRoot());
        if (progressInterface != null) {
            progressInterface.setPercentCompleted(100);
            progressInterface.setIndeterminateProgress(false);
        }
        return true;
    }

    private void removeIntegrations(UninstallerContext uninstallerContext, Preferences root) {
        try {
            // The canonical path is compared with each node's origin as an exact string, so a
            // stored origin matches only if it has the same canonical form.
            String contextInstallDir = uninstallerContext.getInstallationDirectory().getCanonicalPath();
            if (!root.nodeExists(INTEGRATIONS_NODE))
                return;

            Preferences files = root.node(INTEGRATIONS_NODE);
            removeNodes(files, files.childrenNames(), contextInstallDir);
            // flush writes the node removals to the backing store.
            files.flush();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    private void removeNodes(Preferences files, String[] nodeNames, String contextInstallDir) throws BackingStoreException {
        ArrayList dirs = new ArrayList();
        for (int i = 0; i < nodeNames.length; i++) {
            Preferences node = files.node(nodeNames[i]);
            String name = node.get(KEY_NAME, "");
            String type = node.get(KEY_TYPE, "");
            String origin = node.get(KEY_ORIGIN, "");
            // Entries from other installations are left untouched.
            if (origin.equals(contextInstallDir)) {
                File file = new File(name);
                if (type.equals(TYPE_DIR)) {
                    // Directories are only collected here; File.equals keeps duplicates out of the
                    // list.
                    if (!dirs.contains(file))
                        dirs.add(file);
                } else if (type.equals(TYPE_BACKUP)) {
                    File backupFile = new File(file.getAbsolutePath() + BACKUP_SUFFIX);
                    // The backup is restored only when both the file and its .jpbak copy exist,
                    // and only after the current file has been deleted.
                    if (file.exists() && backupFile.exists()) {
                        if (file.delete()) {
                            if (!backupFile.renameTo(file)) {
                                // fall back to copying the backup when renaming fails
                                try {
                                    FileUtil.copyFile(backupFile, file);
                                    backupFile.delete();
                                } catch (IOException e) {
                                    Logger.getInstance().error(this, "Could not copy backup file");
                                    Logger.getInstance().log(e);
                                }
                            }
                        }
                    }
                } else {
                    file.delete();
                }
                // The node is removed whether or not its file could be deleted or restored.
                node.clear();
                node.removeNode();
            }
        }
        // we have to deal with nested dirs
        Collections.sort(dirs, new Comparator() {
            public int compare(Object o1, Object o2) {
                // Longest path first, so /a/b/c comes before /a/b and children are deleted before
                // their parents, since File.delete removes only empty directories.
                return ((File) o2).getPath().length() - ((File) o1).getPath().length();
            }
        });
        for (Iterator iterator = dirs.iterator(); iterator.hasNext();) {
            File file = (File) iterator.next();
            file.delete();
        }
    }
}
