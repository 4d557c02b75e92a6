package com.zendeno.frontend.export;

import com.zendeno.frontend.TestHome;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a command line program of the front end in its own JVM, as a user runs it, with a fresh
 * home directory for the settings.
 */
public class CommandLineRun
{
    private int exitCode;
    private String output;
    private String errors;

    /**
     * Same as the other run, with no VM options.
     */
    public static CommandLineRun run(File home, Class<?> mainClass, String... args) throws IOException, InterruptedException
    {
        return run(home, new ArrayList<String>(), mainClass, args);
    }

    /** With VM options before the class path, such as the settings -D...=... of the README. */
    public static CommandLineRun run(File home, List<String> vmOptions, Class<?> mainClass, String... args) throws IOException, InterruptedException
    {
        List<String> command = new ArrayList<String>();
        // The child uses the same Java installation as the test.
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        // Home and config directory both lie under the given home, so settings are read and
        // written there and nowhere else.
        command.add("-Duser.home=" + home.getAbsolutePath());
        command.add("-Dzendeno.configDir=" + new File(home, ".zendeno").getAbsolutePath());
        // VM options come after the home properties and before -cp. Anything after the main class
        // would reach the program as arguments.
        command.addAll(vmOptions);
        command.add("-cp");
        command.add(TestHome.classPath());
        command.add(mainClass.getName());
        for (String arg : args)
        {
            command.add(arg);
        }
        ProcessBuilder builder = new ProcessBuilder(command);
        // Output goes to files, not pipes, so a child that writes a lot cannot stall on a full
        // pipe. Each run overwrites the files in its home.
        File stdout = new File(home, "stdout.txt");
        File stderr = new File(home, "stderr.txt");
        builder.redirectOutput(stdout);
        builder.redirectError(stderr);
        Process process = builder.start();
        // After 5 minutes the child is killed, and no output is read.
        if (!process.waitFor(5, TimeUnit.MINUTES))
        {
            process.destroyForcibly();
            throw new IOException("The program did not end.");
        }
        CommandLineRun run = new CommandLineRun();
        run.exitCode = process.exitValue();
        // Both streams are decoded as UTF-8.
        run.output = new String(Files.readAllBytes(stdout.toPath()), StandardCharsets.UTF_8);
        run.errors = new String(Files.readAllBytes(stderr.toPath()), StandardCharsets.UTF_8);
        return run;
    }

    public int getExitCode()
    {
        return exitCode;
    }

    public String getOutput()
    {
        return output;
    }

    public String getErrors()
    {
        return errors;
    }

    @Override
    public String toString()
    {
        return "exit code " + exitCode + "\n--- out:\n" + output + "\n--- err:\n" + errors;
    }
}
