package com.zendeno.frontend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import com.zendeno.frontend.export.CommandLineRun;
import nativeagent.AgentFiles;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The "arguments" program prints the VM arguments that load the profiling agent into a JVM.
 */
class ProfilingArgumentsApplicationTest {
    private static final String MAIN = ProfilingArgumentsApplication.class.getName();

    @Test
    void localPrintsTheAgentArgumentsForAJvmOfThisMachine() throws Exception {
        // Arguments: mode, the JVM's home, then two flags.
        TestHome.Result result = TestHome.runJava(MAIN, "local", System.getProperty("java.home"), "false", "false");
        assertEquals(0, result.exitCode, result.err);
        String line = result.out.trim();
        assertTrue(line.startsWith("VMARGS: -agentpath:"), line);
        // The agent library lies in the platform directory below bin of the installation.
        String binDir = new File(TestHome.init(), "install/bin").getPath();
        // The separator after binDir means the library lies in a directory below bin.
        assertTrue(line.contains(binDir + File.separator), line);
    }

    @Test
    void cachedArgumentsNameTheConfiguredAgentLibrary(@TempDir File home) throws Exception {
        // the cache lies in java.io.tmpdir: this run's own
        List<String> tmp = Arrays.asList("-Djava.io.tmpdir=" + home);
        // -usecache makes the program go through the cache in java.io.tmpdir.
        String[] local = {"local", "-usecache", System.getProperty("java.home"), "false", "false"};
        CommandLineRun run = CommandLineRun.run(home, tmp, ProfilingArgumentsApplication.class, local);
        assertEquals(0, run.getExitCode(), run.toString());
        // the installation is found from the classes: the build's target, whose bin holds the libraries
        assertTrue(run.getOutput().startsWith("VMARGS: -agentpath:" + AgentFiles.binDir() + File.separator), run.toString());

        String agentJar = AgentFiles.agentJar().getPath();
        // Pointing zendeno.agentLibrary at a jar turns -agentpath into -javaagent with that jar.
        run = CommandLineRun.run(home, Arrays.asList(tmp.get(0), "-Dzendeno.agentLibrary=" + agentJar), ProfilingArgumentsApplication.class, local);
        assertEquals(0, run.getExitCode(), run.toString());
        assertTrue(run.getOutput().startsWith("VMARGS: -javaagent:" + agentJar), run.toString());
    }

    @Test
    void remotePrintsTheArgumentsForTheGivenPlatformAndJvm() throws Exception {
        // Arguments: mode, platform, vendor, JVM version, then four flags.
        TestHome.Result result = TestHome.runJava(MAIN, "remote", "linux-x64", "Sun", "1.6.0", "false", "false", "false", "false");
        assertEquals(0, result.exitCode, result.err);
        String line = result.out.trim();
        assertTrue(line.startsWith("VMARGS: -agentpath:$ZENDENO_HOME/bin/linux-x64/libzendenoti.so=${PARAM} -D"), line);
        // The long platform descriptor marks a 64 bit JVM.
        assertTrue(line.endsWith(".64bit=true"), line);

        // A 1.4 JVM only has the old profiling interface.
        result = TestHome.runJava(MAIN, "remote", "windows", "Sun", "1.4.2", "false", "false", "false", "false");
        assertEquals(0, result.exitCode, result.err);
        // The whole line: a 1.4 JVM loads the agent with -Xrun and gets no -D property.
        assertEquals("VMARGS: -Xrunzendeno:${PARAM}", result.out.trim());
    }

    @Test
    void unknownPlatformsAndMissingArgumentsAreRefused() throws Exception {
        TestHome.Result result = TestHome.runJava(MAIN, "platforms");
        // Listing the platforms ends with 0 and writes them to stderr, not stdout.
        assertEquals(0, result.exitCode);
        assertTrue(result.err.contains("linux-x64") && result.err.contains("windows"), result.err);

        result = TestHome.runJava(MAIN, "remote", "vax", "Sun", "1.6.0", "false", "false", "false", "false");
        // An unknown platform ends with exit code 1 and a message naming it.
        assertEquals(1, result.exitCode);
        assertTrue(result.err.contains("The platform \"vax\" is not supported."), result.err);

        // With no arguments the usage goes to stderr and the exit code is 1.
        result = TestHome.runJava(MAIN);
        assertEquals(1, result.exitCode);
        assertTrue(result.err.startsWith("usage: arguments local"), result.err);
    }
}
