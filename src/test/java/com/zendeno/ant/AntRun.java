package com.zendeno.ant;

import com.zendeno.agent.AgentLocator;
import com.zendeno.frontend.TestHome;

import nativeagent.AgentFiles;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

/**
 * An installation's bin directory with the tasks in agent.jar, and Ant run on a build file in a
 * JVM of its own, as a user's build runs.
 */
class AntRun {

    /**
     * The directory or jar the class was loaded from. The URI is converted so that escaped
     * characters in the path decode.
     */
    static File classesOf(Class<?> type) throws URISyntaxException {
        return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    /**
     * Writes an installation's bin directory: the agent.jar that the build makes (the Ant tasks, the
     * agent's Java side) and the platform's agent library (the stand-in of the native library).
     */
    static File makeBin(File installDir) throws Exception {
        // The layout is bin/agent.jar and bin/<platform>/<library>. The tests' assertions on these
        // paths depend on it.
        File bin = new File(installDir, "bin");
        File platform = new File(bin, AgentLocator.getPlatformName());
        platform.mkdirs();
        // REPLACE_EXISTING lets makeBin run twice on the same directory, as ProfileTaskTest does.
        Files.copy(new File(AgentFiles.binDir(), "agent.jar").toPath(), new File(bin, "agent.jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
        String library = AgentLocator.getNativeLibraryFileName("zendeno");
        Files.copy(new File(AgentFiles.binDir(), AgentLocator.getPlatformName() + "/" + library).toPath(), new File(platform, library).toPath(), StandardCopyOption.REPLACE_EXISTING);
        return bin;
    }

    /**
     * Writes the installation's launcher of a command line program of the front end: it runs the
     * program in a JVM of its own with a fresh home directory for the settings.
     */
    static void makeLauncher(File bin, String name, Class<?> mainClass, File home, File zendenoHome) throws IOException {
        String classPath = TestHome.classPath();
        // Paths are single-quoted for the shell. exec replaces the shell with the JVM, and "$@"
        // forwards the arguments.
        Files.writeString(new File(bin, name).toPath(), "exec '" + new File(System.getProperty("java.home"), "bin/java")
                + "' '-Duser.home=" + home + "' '-Dzendeno.configDir=" + new File(home, ".zendeno")
                + "' '-Dzendeno.home=" + zendenoHome + "' '-Dzendeno.agentLibrary=" + AgentFiles.agentJar() + "' -cp '" + classPath + "' " + mainClass.getName() + " \"$@\"\n");
    }

    /**
     * Runs the default target of the build file; returns Ant's exit code and output.
     */
    static String[] run(File buildFile) throws Exception {
        // The child JVM needs both Ant's main classes and its launcher classes.
        String antClassPath = classesOf(org.apache.tools.ant.Main.class) + File.pathSeparator
                + classesOf(org.apache.tools.ant.launch.Launcher.class);
        ProcessBuilder builder = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", antClassPath, "org.apache.tools.ant.Main", "-f", buildFile.getPath());
        // Output goes to a file, so no pipe can fill up and block Ant while the test waits.
        builder.redirectErrorStream(true);
        File log = new File(buildFile.getParentFile(), "ant-output.txt");
        builder.redirectOutput(log);
        Process process = builder.start();
        // The descendants are killed before Ant, while Ant is still their parent. Once Ant is
        // gone, a program it forked would no longer be found.
        if (!process.waitFor(5, TimeUnit.MINUTES)) {
            process.descendants().forEach(ProcessHandle::destroyForcibly);
            process.destroyForcibly();
            throw new IOException("ant did not finish: " + Files.readString(log.toPath()));
        }
        // Element 0 holds the exit code as a string and element 1 holds Ant's output.
        return new String[] {String.valueOf(process.exitValue()), Files.readString(log.toPath(), StandardCharsets.UTF_8)};
    }
}
