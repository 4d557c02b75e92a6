package nativeagent;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's files as the build lays them out below bin (the property nativeagent.bin, else
 * the environment variable NATIVEAGENT_BIN, else target/bin), and the program the tests profile.
 */
public final class AgentFiles {
    private AgentFiles() {
    }

    public static File binDir() {
        // The property wins; the environment variable is only its default. The relative fallback
        // resolves against the working directory.
        String dir = System.getProperty("nativeagent.bin", System.getenv("NATIVEAGENT_BIN"));
        return new File(dir != null ? dir : "target/bin").getAbsoluteFile();
    }

    /** The agent jar that the build makes (zendeno-<version>-nativeagent.jar). */
    public static File agentJar() {
        // listFiles returns null when the directory is missing. If several jars match, which one
        // comes first is not specified.
        File[] jars = binDir().listFiles((dir, name) -> name.endsWith("nativeagent.jar"));
        if (jars == null || jars.length == 0) {
            throw new IllegalStateException("no agent jar in " + binDir());
        }
        return jars[0];
    }

    public static File loaderLibrary() {
        // Only the linux-x64 build of the loader is looked up.
        return new File(binDir(), "linux-x64/libzendenoload-linux-x64.so");
    }

    public static int freePort() throws IOException {
        // Port 0 lets the system pick a free port. The socket is closed before returning so the
        // program can bind that port; nothing holds it in between.
        ServerSocket socket = new ServerSocket(0);
        try {
            return socket.getLocalPort();
        } finally {
            socket.close();
        }
    }

    /**
     * Runs a main class of the front end in a new JVM, as its start script does, with the stand-in
     * set for it (zendeno.agentLibrary), and returns what it printed.
     */
    public static String runJava(String mainClass, String... args) throws IOException, InterruptedException {
        // Starts the same java as this JVM, headless, with this JVM's user.home; zendeno.configDir
        // is passed on only when it is set.
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("-Djava.awt.headless=true");
        command.add("-Dzendeno.agentLibrary=" + agentJar().getPath());
        command.add("-Duser.home=" + System.getProperty("user.home"));
        String configDir = System.getProperty("zendeno.configDir");
        if (configDir != null) {
            command.add("-Dzendeno.configDir=" + configDir);
        }
        command.add("-cp");
        command.add(com.zendeno.frontend.TestHome.classPath());
        command.add(mainClass);
        command.addAll(java.util.Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.redirectErrorStream(true);
        Process process = builder.start();
        // All output is read before waitFor, so the child cannot stall on a full pipe. Stderr is
        // merged into it.
        String output = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return output;
    }

    /**
     * Points the front end of this JVM at the stand-in, as a user does with the setting
     * zendeno.agentLibrary; to be called before the front end starts.
     */
    public static void useStandIn() {
        // A value that is already set, for instance on the command line, is kept.
        if (System.getProperty("zendeno.agentLibrary") == null) {
            System.setProperty("zendeno.agentLibrary", agentJar().getPath());
        }
    }

    /** Starts ProfiledProgram in a new JVM with the given VM arguments and program arguments. */
    public static Process startProgram(List<String> vmArgs, File output, String... args) throws IOException {
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.addAll(vmArgs);
        command.add("-cp");
        try {
            // The class path is wherever ProfiledProgram was loaded from, a directory or a jar.
            command.add(new File(ProfiledProgram.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
        command.add(ProfiledProgram.class.getName());
        command.addAll(java.util.Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.redirectErrorStream(true);
        // Stdout and stderr both go to the given file, which the tests read after the program
        // ends.
        builder.redirectOutput(output);
        return builder.start();
    }
}
