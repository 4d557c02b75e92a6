package com.zendeno.uninstall;

import com.install4j.api.context.ProgressInterface;
import com.install4j.api.context.UninstallerContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The uninstaller removes the IDE integration files that an installation recorded, restores the
 * files it changed from their backups, and leaves other installations' integrations alone.
 */
class IntegrationUninstallerTest {

    @TempDir
    Path dir;

    /**
     * This is the real per-user preferences tree, shared with installations on this machine.
     * Entries are therefore told apart by an origin under this test's directory.
     */
    private final Preferences files = Preferences.userRoot().node(IntegrationUninstaller.INTEGRATIONS_NODE);

    /** Records a file the way the integration installers do. */
    private String record(File file, String type, File installDir) throws Exception {
        // Child names must all be integers, or parseInt throws. The new node is named max + 1: no
        // children gives "1", and children "3" and "7" give "8".
        int max = 0;
        for (String name : files.childrenNames()) {
            max = Math.max(max, Integer.parseInt(name));
        }
        Preferences node = files.node(String.valueOf(max + 1));
        node.put(IntegrationUninstaller.KEY_TYPE, type);
        // Canonical paths keep the stored names and origins comparable with the canonical prefix
        // used in the checks below.
        node.put(IntegrationUninstaller.KEY_NAME, file.getCanonicalPath());
        node.put(IntegrationUninstaller.KEY_ORIGIN, installDir.getCanonicalPath());
        // The flush writes the entry to the backing store before the uninstaller reads it.
        files.flush();
        return node.name();
    }

    @Test
    void removesTheIntegrationsOfTheInstallation() throws Exception {
        File installDir = Files.createDirectories(dir.resolve("zendeno")).toFile();
        File otherInstallDir = Files.createDirectories(dir.resolve("other")).toFile();
        File ide = Files.createDirectories(dir.resolve("ide")).toFile();

        // what an installation put into the IDE
        File pluginDir = Files.createDirectories(ide.toPath().resolve("plugins/zendeno/lib")).toFile();
        File pluginJar = Files.writeString(pluginDir.toPath().resolve("plugin.jar"), "plugin").toFile();
        File config = Files.writeString(ide.toPath().resolve("config.ini"), "changed").toFile();
        Files.writeString(ide.toPath().resolve("config.ini" + IntegrationUninstaller.BACKUP_SUFFIX), "original");
        File foreign = Files.writeString(ide.toPath().resolve("plugins/foreign.jar"), "foreign").toFile();
        File otherFile = Files.writeString(ide.toPath().resolve("other.jar"), "other").toFile();

        // Both directories are recorded before the jar inside them, yet all three must be gone
        // afterwards. The plugins directory is never recorded and must stay, together with
        // foreign.jar.
        record(pluginDir.getParentFile(), IntegrationUninstaller.TYPE_DIR, installDir);
        record(pluginDir, IntegrationUninstaller.TYPE_DIR, installDir);
        record(pluginJar, IntegrationUninstaller.TYPE_FILE, installDir);
        // A backup entry means restoring the content from the file with BACKUP_SUFFIX and then
        // deleting that file.
        record(config, IntegrationUninstaller.TYPE_BACKUP, installDir);
        // This entry belongs to another installation, so both the file and its node must survive.
        String otherNode = record(otherFile, IntegrationUninstaller.TYPE_FILE, otherInstallDir);

        List<String> messages = new ArrayList<>();
        List<Integer> percents = new ArrayList<>();
        // Only the progress interface and the installation directory are supplied by this context.
        UninstallerContext context = new UninstallerContext() {
            public ProgressInterface getProgressInterface() {
                return new ProgressInterface() {
                    public void setStatusMessage(String message) { messages.add(message); }
                    public void setDetailMessage(String message) { }
                    public void setIndeterminateProgress(boolean indeterminate) { }
                    public void setPercentCompleted(int percent) { percents.add(percent); }
                };
            }
            public File getInstallationDirectory() { return installDir; }
        };
        try {
            assertTrue(new IntegrationUninstaller().uninstall(context));

            assertFalse(pluginJar.exists());
            assertFalse(pluginDir.getParentFile().exists());
            assertEquals("original", Files.readString(config.toPath()));
            assertFalse(new File(config.getPath() + IntegrationUninstaller.BACKUP_SUFFIX).exists());
            assertTrue(foreign.exists());
            assertTrue(otherFile.exists());
            List<String> left = new ArrayList<>();
            // Only nodes with an origin under this test's directory are counted, so entries of
            // real installations do not affect the result.
            for (String name : files.childrenNames()) {
                if (files.node(name).get(IntegrationUninstaller.KEY_ORIGIN, "").startsWith(dir.toFile().getCanonicalPath())) {
                    left.add(name);
                }
            }
            assertEquals(List.of(otherNode), left);
            assertEquals(List.of("Removing IDE integrations ..."), messages);
            // Progress is expected as exactly one update, to 100 percent.
            assertEquals(List.of(100), percents);
        } finally {
            // Every node this test recorded is removed, including otherNode, even when an
            // assertion above failed.
            for (String name : files.childrenNames()) {
                if (files.node(name).get(IntegrationUninstaller.KEY_ORIGIN, "").startsWith(dir.toFile().getCanonicalPath())) {
                    files.node(name).removeNode();
                }
            }
            files.flush();
        }
    }
}
