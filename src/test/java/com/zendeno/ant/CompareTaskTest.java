package com.zendeno.ant;

import com.zendeno.frontend.ComparisonExportApplication;
import com.zendeno.frontend.export.SnapshotFiles;
import nativeagent.AgentFiles;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The compare task in a build file hands the snapshots of its file set to the installation's
 * command line comparison, which writes the comparisons named in the task.
 */
class CompareTaskTest {

    @TempDir
    Path dir;

    @Test
    void comparesTheSnapshotsOfTheFileSet() throws Exception {
        File snapshots = Files.createDirectories(dir.resolve("snapshots")).toFile();
        SnapshotFiles.save(snapshots, "first.jps", "second.jps");
        File home = Files.createDirectories(dir.resolve("home")).toFile();
        File bin = AntRun.makeBin(dir.resolve("zendeno").toFile());
        // The task runs the jpcompare launcher in bin. Its zendeno home is the parent of the
        // directory holding the build's agent files.
        AntRun.makeLauncher(bin, "jpcompare", ComparisonExportApplication.class, home, AgentFiles.binDir().getParentFile());

        File callTree = dir.resolve("calltree.csv").toFile();
        File heap = dir.resolve("heap.csv").toFile();
        File build = dir.resolve("build.xml").toFile();
        // The task is loaded from the installation's agent.jar. The file set selects both
        // snapshots. Each comparison names a view and an output file, and the options are passed
        // along to it.
        Files.writeString(build.toPath(), "<project default=\"compare\">\n"
                + "  <taskdef name=\"compare\" classname=\"com.zendeno.ant.CompareTask\" classpath=\"" + new File(bin, "agent.jar") + "\"/>\n"
                + "  <target name=\"compare\">\n"
                + "    <compare sortByTime=\"true\">\n"
                + "      <fileset dir=\"" + snapshots + "\" includes=\"*.jps\"/>\n"
                + "      <comparison name=\"CallTree\" file=\"" + callTree + "\"><option name=\"threadstatus\" value=\"all\"/></comparison>\n"
                + "      <comparison name=\"TelemetryHeap\" file=\"" + heap + "\"><option name=\"measurements\" value=\"used\"/></comparison>\n"
                + "    </compare>\n"
                + "  </target>\n"
                + "</project>\n");

        String[] result = AntRun.run(build);
        // Ant's output is the assertion message, so a failed build shows its log.
        assertEquals("0", result[0], result[1]);
        assertTrue(result[1].contains("Export completed successfully."), result[1]);
        // the program computed all the time between the two snapshots
        assertTrue(Files.readString(callTree.toPath()).contains("ProfiledProgram.compute(int)"), Files.readString(callTree.toPath()));
        // The heap comparison has a column for each snapshot, named after its file.
        String values = Files.readString(heap.toPath());
        assertTrue(values.contains("first.jps") && values.contains("second.jps"), values);
    }

    @Test
    void failsWithoutSnapshots() throws Exception {
        File bin = AntRun.makeBin(dir.resolve("zendeno").toFile());
        // The launcher only exits 0, so the failure can come only from the task's own check. The
        // build directory holds no .jps file.
        Files.writeString(new File(bin, "jpcompare").toPath(), "exit 0\n");
        File build = dir.resolve("build.xml").toFile();
        Files.writeString(build.toPath(), "<project default=\"compare\">\n"
                + "  <taskdef name=\"compare\" classname=\"com.zendeno.ant.CompareTask\" classpath=\"" + new File(bin, "agent.jar") + "\"/>\n"
                + "  <target name=\"compare\">\n"
                + "    <compare><fileset dir=\"" + dir + "\" includes=\"*.jps\"/><comparison name=\"CallTree\" file=\"out.csv\"/></compare>\n"
                + "  </target>\n"
                + "</project>\n");
        String[] result = AntRun.run(build);
        assertNotEquals("0", result[0]);
        assertTrue(result[1].contains("You have to add snapshot files to the task compare"), result[1]);
    }
}
