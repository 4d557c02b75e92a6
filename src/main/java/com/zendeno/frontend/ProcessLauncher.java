/*
 * Starts a profiling session's command as a process and runs the session's stop command.
 * startProcess splits the command into words and passes them to the terminal launcher, with the
 * working directory taken from the executable's path. stop runs the stop command behind a progress
 * dialog and waits for it to end while background threads drain its output. The stopping flag
 * stops a second stop call from starting another run until the next startProcess clears it.
 */
package com.zendeno.frontend;

import com.zendeno.frontend.settings2.ProfilingSession;
import com.ui.platform.Platform;
import com.ui.platform.TextUtil;
import com.ui.widgets.BusyDialogs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.oro.text.perl.Perl5Util;
import javax.swing.JOptionPane;

public class ProcessLauncher
{
	private Perl5Util quoteMatcher = new Perl5Util();
	private SessionWindow application;
	private boolean stopping = false;

	public ProcessLauncher(SessionWindow application)
	{
		this.application = application;
	}

    public Process startProcess(ProfilingSession session)
    {
		stopping = false;
		String startCommand = session.getCommand();
		// Null when the executable carries no path separator.
		File workingDir = getExecutableDirectory(startCommand);

		List commandList = new ArrayList();
        TextUtil.splitWords(commandList, startCommand);
        String[] commands = (String[]) commandList.toArray(new String[commandList.size()]);
		return com.zendeno.frontend.terminal.ProcessLauncher.start(commands, null, workingDir, application);
	}

	public void stop()
	{
		if (stopping)
			return;

		stopping = true;
		BusyDialogs.Task2<Object> task = new BusyDialogs.Task2<Object>()
        {
			public Object compute()
			{
				runStopCommand();
				return null;
			}
		};

		BusyDialogs.runWithProgress(task, "Executing stop command ...", application.getFrame());
	}

	private void runStopCommand()
	{
		String stopCommand = application.getCurrentSession().getStopCommand();
		File workingDir = getExecutableDirectory(stopCommand);

		try
		{
			Thread.sleep(300);
            String[] cmd;
            // On Windows the whole command line is passed as one element. Elsewhere /bin/sh is put
            // before the split words, so stop.sh -f runs as /bin/sh stop.sh -f.
            if (Platform.isWindows())
            {
				cmd = new String[]{com.zendeno.frontend.terminal.ProcessLauncher.toCommandLine(stopCommand)};
            }
            else
            {
				List commands = new ArrayList();
				commands.add("/bin/sh");
				TextUtil.splitWords(commands, stopCommand);
				cmd = (String[]) commands.toArray(new String[commands.size()]);
			}

			Process process;
			// With no directory, or a directory that does not exist, the command runs in the
			// current directory.
			if (workingDir == null || !workingDir.exists())
				process = Runtime.getRuntime().exec(cmd);
			else
				process = Runtime.getRuntime().exec(cmd, null, workingDir);
			// Both output streams are drained before waitFor, so a full pipe cannot block the
			// child process.
			drain(process.getInputStream());
			drain(process.getErrorStream());
			process.waitFor();
			process.getOutputStream().close();
		}
		catch (IOException e)
		{
			FrontendApplication.showError(application.getFrame(),
					"Could not execute the stop command. The error message is:\n" + TextUtil.wrapText(e.getMessage(), 150, "\t"),
					JOptionPane.ERROR_MESSAGE);
		}
		catch (InterruptedException e)
		{
		}
	}

	/**
	 * Reads the stream to its end and closes it, on a daemon thread.
	 */
	static void drain(final InputStream in)
	{
		// A read error ends the loop without reporting, and the stream is closed in either case.
		Thread t = new Thread()
		{
			public void run()
			{
				byte[] buf = new byte[4096];
				try
				{
					while (in.read(buf) != -1)
					{
					}
				}
				catch (IOException e)
				{
				}
				finally
				{
					try
					{
						in.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		};
		// A daemon thread, so a stream that never ends does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	private File getExecutableDirectory(String command)
	{
		String executable;
		command = command.trim();

		// The executable is the leading double-quoted part if there is one, otherwise the text
		// before the first space, otherwise the whole command; for example, /opt/app/bin/start.sh
		// -x yields /opt/app/bin.
		if (quoteMatcher.match("/^\"([^\"]+)\"/", command))
			executable = quoteMatcher.group(1);
		else if (command.indexOf(' ') > -1)
			executable = command.substring(0, command.indexOf(' '));
		else
			executable = command;

		// Only the platform's own separator counts, so a command with no such separator gives
		// null.
		int pos = executable.lastIndexOf(File.separatorChar);
		if (pos > -1)
			return new File(executable.substring(0, pos));
		else
			return null;
	}
}
