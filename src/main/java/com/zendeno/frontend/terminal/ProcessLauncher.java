package com.zendeno.frontend.terminal;

import com.ui.platform.Platform;
import com.ui.platform.TextUtil;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings2.types.SessionType;
import com.zendeno.frontend.SessionWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JOptionPane;

/**
 * Launches external processes on the local machine.
 */
public class ProcessLauncher {

    /**
     * Starts a process on the local machine. If the session is configured for it,
     * the native console is used; otherwise the output is displayed in the terminal window.
     *
     * @param command               the command line to be executed as an array of strings.
     * @param environmentVariables  the additional environment variables to be set.
     * @param workingDir            the working directory; <code>null</code> for the default.
     * @param owner                 the parent window. Used to position error messages
     *                              in the center of this window.
     *
     * @return the Process object or <code>null</code> if the process could not be started.
     */
    public static Process start(String[] command, String[] environmentVariables,
                                File workingDir, SessionWindow owner) {
        // The native console is used only on Windows and only when the session asks for it; every
        // other launch gets a TerminalWindow.
        if (owner.getSession().isNativeConsole() && Platform.isWindows()) {
            // start via console...
            return startViaConsole(command, environmentVariables, workingDir, owner);
        } else {
            // run local
            return startLocal(command, environmentVariables, workingDir, owner);
        }
    }

    /**
     * The command as one Windows command line, which the system splits into arguments itself.
     */
    public static String toCommandLine(String command) {
        return command.trim();
    }

    /**
     * Writes the given command to a temporary file and returns the path to the file.
     *
     * @param command   the command to write to the temporary file.
     *
     * @return the absolute path to the temporary file.
     */
    public static String writeBatchFile(String command) throws IOException {
        // The file stays until this JVM exits, so it exists for as long as the launched process
        // may need it.
        File temp = File.createTempFile("jpr", ".bat");
        FileOutputStream out = new FileOutputStream(temp);
        PrintWriter writer = new PrintWriter(out);
        // A leading @ keeps cmd from echoing the command line itself.
        writer.print("@ ");
        writer.println(command);
        writer.close();
        out.close();
        temp.deleteOnExit();
        return temp.getAbsolutePath();
    }

    private static Process startLocal(String[] command, String[] environmentVariables,
                                      File workingDir, SessionWindow owner) {
        ProfilingSession session = owner.getSession();

        // execute has already shown the error when it returns null.
        Process process = execute(workingDir, command, environmentVariables, owner);
        if (process == null) {
            return null;
        }

        // The terminal constructor shows the window and starts the output readers.
        TerminalWindow terminal = new TerminalWindow(owner.getSessionTitle(),
            process, owner, session.getConsoleBufferSize(),
            session.getConsoleSizeWidth(), session.getConsoleSizeHeight());

        owner.setSessionProcess(process);
        owner.setRemoteSyncDialog(terminal);
        owner.processStarted();
        
        // Elements containing a space are quoted for display only; quotes and tabs inside them are
        // not escaped. For example java, -cp, my lib is shown as: Executed call: java -cp "my lib"
        // with a trailing space.
        StringBuffer buffer = new StringBuffer();
        if (workingDir != null) {
            buffer.append("Working directory: ");
            buffer.append(workingDir.toString());
            buffer.append("\n");
        }
        
        buffer.append("Executed call: ");
        for (String element : command) {
            boolean protect = element.indexOf(' ') > -1;
            if (protect) {
                buffer.append('"');
            }
            buffer.append(element);
            if (protect) {
                buffer.append('"');
            }
            buffer.append(" ");
        }
        
        buffer.append("\n\n");

        terminal.appendOutput(buffer.toString());

        // The Web Start notice appears only when the selected JVM configuration has no console
        // output.
        if (session.getType() == SessionType.WEBSTART) {
            if (!ApplicationContext.getInstance().getGeneralSettings().findJvmConfiguration(
                session.getJvmConfigurationId()).hasConsoleOutput()) {
                showWebStartNotice(terminal);
            }
        }

        return process;
    }

    private static void showWebStartNotice(TerminalWindow terminal) {
        terminal.appendOutput("This terminal will not contain any standard output from the Web Start\n" +
                              "application. To view output, turn on the Java console in Java Web Start.\n\n" +
                              "In case you get an error, please make sure that you have selected a JVM\n" +
                              "for profiling with the same version number as the one used by Web Start.");
    }

    /**
     * Starts an application in a native console window.
     *
     * @return the started process or <code>null</code> if it could not be started.
     */
    private static Process startViaConsole(String[] command, String[] environmentVariables,
                                           File workingDir, SessionWindow owner) {
        String cmdLine;
        String[] commands;

        // The arguments are joined into one quoted command line, which is written to the batch
        // file.
        cmdLine = TextUtil.quoteArgs(command);

        try {
            if (Platform.isWindows()) {
                // Where batch files run directly the file is executed alone; otherwise
                // consolew.exe is started with console.exe and the batch file path as its
                // arguments.
                if (Platform.runsBatchFilesDirectly()) {
                    commands = new String[] { writeBatchFile(cmdLine) };
                } else {
                    commands = new String[] {
                                new File(FrontendApplication.getInstance().getPlatformBinDir(), "consolew.exe")
                                    .toString(),
                                new File(FrontendApplication.getInstance().getPlatformBinDir(), "console.exe")
                                    .toString(),
                                writeBatchFile(cmdLine),
                    };
                }
            } else {
                commands = new String[] {
                    writeBatchFile(cmdLine) };
            }
        } catch (IOException exception) {
            FrontendApplication.showMessage(owner.getDialogParent(),
                                    "Could not execute the start command. The error message is:\n" +
                                    TextUtil.wrapText(exception.getMessage(), 150, "\t"),
                                    JOptionPane.ERROR_MESSAGE);
            return null;
        }

        Process process = execute(workingDir, commands, environmentVariables, owner);
        if (process == null) {
            return null;
        }

        // No TerminalWindow and no session process are registered for a native console launch.
        owner.processStarted();
        return process;
    }

    private static Process execute(File workingDir, String[] command, String[] environmentVariables,
                                   SessionWindow owner) {
        try {
            Process process;
            // A working directory that does not exist is ignored without notice, and the process
            // starts in this JVM's directory.
            if (workingDir != null && workingDir.exists()) {
                // A null environment array makes the process inherit this JVM's environment; a
                // non-null one becomes its whole environment.
                process = Runtime.getRuntime().exec(command, environmentVariables, workingDir);
            } else {
                process = Runtime.getRuntime().exec(command, environmentVariables);
            }
            return process;
        } catch (IOException exception) {
            // The failed command is logged to stderr before the error dialog is shown.
            exception.printStackTrace(System.err);
            if (workingDir != null)
                System.err.println("startup: " + workingDir.toString());
            for (String element : command) {
                System.err.print(element);
                System.err.print(" ");
            }
            System.err.println();
            FrontendApplication.showMessage(owner.getDialogParent(),
                                    "The program could not be started locally. The error message is:\n" +
                                    TextUtil.wrapText(exception.getMessage(), 150, "\t"),
                                    JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }
}
