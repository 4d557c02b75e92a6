package com.zendeno.ant;

import com.zendeno.agent.AgentLocator;
import com.zendeno.frontend.TestHome;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * An installation's bin directory with the tasks in agent.jar, and Ant run on a build file in a
 * JVM of its own, as a user's build runs.
 */
class AntRun {

    static File classesOf(Class<?> type) throws URISyntaxException {
        return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    /**
     * Writes bin/agent.jar with the Ant tasks and the agent locator they find the installation by.
     */
    static File makeBin(File installDir) throws Exception {
        File bin = new File(installDir, "bin");
        bin.mkdirs();
        Path classes = classesOf(ProfileTask.class).toPath();
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(bin, "agent.jar")))) {
            List<Path> files = new ArrayList<>();
            try (var walk = Files.walk(classes.resolve("com/zendeno/ant"))) {
                walk.filter(Files::isRegularFile).forEach(files::add);
            }
            try (var list = Files.list(classes.resolve("com/zendeno/agent"))) {
                list.filter(p -> p.getFileName().toString().startsWith(AgentLocator.class.getSimpleName())).forEach(files::add);
            }
            for (Path file : files) {
                jar.putNextEntry(new ZipEntry(classes.relativize(file).toString().replace(File.separatorChar, '/')));
                jar.write(Files.readAllBytes(file));
                jar.closeEntry();
            }
        }
        return bin;
    }

    /**
     * Writes the installation's launcher of a command line program of the front end: it runs the
     * program in a JVM of its own with a fresh home directory for the settings.
     */
    static void makeLauncher(File bin, String name, Class<?> mainClass, File home, File zendenoHome) throws IOException {
        String classPath = TestHome.classPath();
        Files.writeString(new File(bin, name).toPath(), "exec '" + new File(System.getProperty("java.home"), "bin/java")
                + "' '-Duser.home=" + home + "' '-Dzendeno.configDir=" + new File(home, ".zendeno")
                + "' '-Dzendeno.home=" + zendenoHome + "' -cp '" + classPath + "' " + mainClass.getName() + " \"$@\"\n");
    }

    /**
     * Runs the default target of the build file; returns Ant's exit code and output.
     */
    static String[] run(File buildFile) throws Exception {
        String antClassPath = classesOf(org.apache.tools.ant.Main.class) + File.pathSeparator
                + classesOf(org.apache.tools.ant.launch.Launcher.class);
        ProcessBuilder builder = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", antClassPath, "org.apache.tools.ant.Main", "-f", buildFile.getPath());
        builder.redirectErrorStream(true);
        File log = new File(buildFile.getParentFile(), "ant-output.txt");
        builder.redirectOutput(log);
        Process process = builder.start();
        if (!process.waitFor(5, TimeUnit.MINUTES)) {
            process.descendants().forEach(ProcessHandle::destroyForcibly);
            process.destroyForcibly();
            throw new IOException("ant did not finish: " + Files.readString(log.toPath()));
        }
        return new String[] {String.valueOf(process.exitValue()), Files.readString(log.toPath(), StandardCharsets.UTF_8)};
    }
}
