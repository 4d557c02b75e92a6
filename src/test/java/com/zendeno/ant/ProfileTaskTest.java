package com.zendeno.ant;

import com.zendeno.frontend.FrontendExportApplication;
import com.zendeno.frontend.ProfilingArgumentsApplication;
import com.zendeno.frontend.export.CommandLineRun;

import nativeagent.AgentFiles;
import nativeagent.ProfiledProgram;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The profile task in a build file starts the program in a JVM with the profiling arguments that
 * the installation's arguments helper gives for the JVM, completed with the task's options.
 */
class ProfileTaskTest {

    /** The program that the build profiles: shows what its JVM was started with. */
    public static class Program {
        /**
         * Prints what its JVM was started with, so the build output can be checked: the property
         * from the arguments helper, the JVM arguments and the library path.
         */
        public static void main(String[] args) {
            System.out.println("options: " + System.getProperty("probe.agent"));
            System.out.println("jvm arguments: " + java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments());
            System.out.println("libraries: " + System.getenv("LD_LIBRARY_PATH"));
        }
    }

    @TempDir
    Path dir;

    private File buildFile(String profileAttributes) throws Exception {
        return buildFile(Program.class, profileAttributes);
    }

    private File buildFile(Class<?> program, String profileAttributes) throws Exception {
        // The installation is the test directory itself, so bin is dir/bin, as the assertions
        // expect.
        File bin = AntRun.makeBin(dir.toFile());
        // the installation's helper that prints the JVM arguments for a Java home
        Files.writeString(new File(bin, "arguments").toPath(),
                "[ \"$1\" = local ] && [ -x \"$3/bin/java\" ] || { echo \"no JVM at $3\" >&2; exit 1; }\n"
                        + "echo 'VMARGS: \"-Dprobe.agent=lib,${PARAM}\"'\n");
        File build = dir.resolve("build.xml").toFile();
        // With failonerror, a non-zero exit of the program fails the build.
        Files.writeString(build.toPath(), "<project default=\"profile\">\n"
                + "  <taskdef name=\"profile\" classname=\"com.zendeno.ant.ProfileTask\" classpath=\"" + new File(bin, "agent.jar") + "\"/>\n"
                + "  <target name=\"profile\">\n"
                + "    <profile classname=\"" + program.getName() + "\" classpath=\"" + AntRun.classesOf(program) + "\""
                + " failonerror=\"true\" " + profileAttributes + "/>\n"
                + "  </target>\n"
                + "</project>\n");
        return build;
    }

    @Test
    void startsTheProgramWithTheProfilingArguments() throws Exception {
        File config = dir.resolve("config.xml").toFile();
        // These attributes become "port=8849,nowait,id=12,config=<path>", appended after the
        // helper's "lib,".
        String[] result = AntRun.run(buildFile("port=\"8849\" nowait=\"true\" sessionId=\"12\" configFile=\"" + config + "\""));
        String output = result[1];
        assertEquals("0", result[0], output);
        assertTrue(output.contains("options: lib,port=8849,nowait,id=12,config=" + config), output);
        // The asserted library directory is linux-x64, so this test passes only on that platform.
        assertTrue(output.contains("-Xbootclasspath/a:" + dir.resolve("bin/agent.jar")), output);
        assertTrue(output.contains("libraries: " + dir.resolve("bin/linux-x64")), output);
    }

    @Test
    void profilesTheProgramOfflineAndItsSnapshotIsExported() throws Exception {
        File snapshot = dir.resolve("offline.jps").toFile();
        // offline requires a session ID. args hands the snapshot path to the program, which writes
        // the snapshot there.
        File build = buildFile(ProfiledProgram.class, "offline=\"true\" sessionId=\"1\" jvmargs=\"-Duser.home=" + dir + "\" args=\"" + snapshot + "\"");
        // the installation's helper that prints the JVM arguments for profiling
        AntRun.makeLauncher(dir.resolve("bin").toFile(), "arguments", ProfilingArgumentsApplication.class, dir.toFile(), AgentFiles.binDir().getParentFile());
        String[] result = AntRun.run(build);
        assertEquals("0", result[0], result[1]);

        File hotSpots = dir.resolve("hotspots.csv").toFile();
        CommandLineRun export = CommandLineRun.run(dir.toFile(), FrontendExportApplication.class, snapshot.getPath(), "HotSpots", hotSpots.getPath());
        assertTrue(export.getOutput().contains("Export completed successfully."), export.toString());
        assertTrue(Files.readString(hotSpots.toPath()).contains("nativeagent.ProfiledProgram.compute"), Files.readString(hotSpots.toPath()));
    }

    @Test
    void refusesContradictoryOptions() throws Exception {
        // The missing "options:" line below shows the program was never started.
        String[] result = AntRun.run(buildFile("offline=\"true\" nowait=\"true\" sessionId=\"3\""));
        assertNotEquals("0", result[0]);
        assertTrue(result[1].contains("offline and nowait cannot be specified together."), result[1]);
        assertFalse(result[1].contains("options:"), result[1]);

        // The exit code is not checked here, only the message.
        result = AntRun.run(buildFile("offline=\"true\""));
        assertTrue(result[1].contains("a session id must be specified"), result[1]);
    }
}
