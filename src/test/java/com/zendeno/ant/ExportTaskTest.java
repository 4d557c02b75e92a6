package com.zendeno.ant;

import com.zendeno.frontend.FrontendExportApplication;
import com.zendeno.frontend.export.SnapshotFiles;
import nativeagent.AgentFiles;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The export task in a build file hands its snapshot to the installation's command line export,
 * which writes the views named in the task.
 */
class ExportTaskTest {

    @TempDir
    Path dir;

    @Test
    void exportsTheViewsOfTheSnapshot() throws Exception {
        // save returns the files it wrote. Here that is just the one snapshot.
        File snapshot = SnapshotFiles.save(Files.createDirectories(dir.resolve("snapshots")).toFile(), "run.jps")[0];
        File home = Files.createDirectories(dir.resolve("home")).toFile();
        File bin = AntRun.makeBin(dir.resolve("zendeno").toFile());
        // The task runs the jpexport launcher in bin.
        AntRun.makeLauncher(bin, "jpexport", FrontendExportApplication.class, home, AgentFiles.binDir().getParentFile());

        File callTree = dir.resolve("calltree.csv").toFile();
        File heap = dir.resolve("heap.csv").toFile();
        File build = dir.resolve("build.xml").toFile();
        // A view is named as the front end shows it, spaces included. Options apply to that view
        // only.
        Files.writeString(build.toPath(), "<project default=\"export\">\n"
                + "  <taskdef name=\"export\" classname=\"com.zendeno.ant.ExportTask\" classpath=\"" + new File(bin, "agent.jar") + "\"/>\n"
                + "  <target name=\"export\">\n"
                + "    <export snapshotFile=\"" + snapshot + "\">\n"
                + "      <view name=\"CallTree\" file=\"" + callTree + "\"><option name=\"threadstatus\" value=\"all\"/></view>\n"
                + "      <view name=\"Memory telemetry\" file=\"" + heap + "\"/>\n"
                + "    </export>\n"
                + "  </target>\n"
                + "</project>\n");

        String[] result = AntRun.run(build);
        assertEquals("0", result[0], result[1]);
        // the main thread only waits for the worker: its calls are in the tree with all thread states only
        assertTrue(Files.readString(callTree.toPath()).contains("\"nativeagent.ProfiledProgram.main\","), Files.readString(callTree.toPath()));
        // Only checks that the telemetry view wrote something.
        assertTrue(heap.length() > 0);
    }

    @Test
    void failsForAMissingSnapshot() throws Exception {
        File bin = AntRun.makeBin(dir.resolve("zendeno").toFile());
        // The launcher only exits 0, so the failure must come from the task's check that the
        // snapshot exists.
        Files.writeString(new File(bin, "jpexport").toPath(), "exit 0\n");
        File build = dir.resolve("build.xml").toFile();
        Files.writeString(build.toPath(), "<project default=\"export\">\n"
                + "  <taskdef name=\"export\" classname=\"com.zendeno.ant.ExportTask\" classpath=\"" + new File(bin, "agent.jar") + "\"/>\n"
                + "  <target name=\"export\">\n"
                + "    <export snapshotFile=\"" + dir.resolve("missing.jps") + "\"><view name=\"CallTree\" file=\"out.csv\"/></export>\n"
                + "  </target>\n"
                + "</project>\n");
        String[] result = AntRun.run(build);
        assertNotEquals("0", result[0]);
        // The message names the path exactly as the task was given it.
        assertTrue(result[1].contains("snapshot file " + dir.resolve("missing.jps") + " does not exist"), result[1]);
    }
}
