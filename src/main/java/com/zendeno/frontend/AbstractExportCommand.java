package com.zendeno.frontend;

import com.ui.platform.TextUtil;
import com.zendeno.frontend.ui.Descriptor2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingUtilities;

/**
 * A base class for command line export commands. This class parses the command line
 * arguments and provides helper methods for printing out help messages.
 */
public abstract class AbstractExportCommand {

	/**
	 * A callback interface that can be registered with {@link #setQuitHandler(QuitHandler)}.
	 * This interface allows for controlling the behaviour when {@link AbstractExportCommand#quit()} is called.
	 */
	public static interface QuitHandler {
		/**
		 * This method is called when {@link AbstractExportCommand#quit()} is called.
		 */
		void handleQuit();
	}

	private static final String OUTPUT_DIR_OPTION = "outputdir";
	private static final String IGNORE_ERRORS_OPTION = "ignoreerrors";

	private List<ExportRequest> exports;
	/**
	 * The global options are registered in the constructor and checked by validateOptions after
	 * parsing.
	 */
	private List<Descriptor2> globalOptions = new LinkedList<Descriptor2>();
	private Properties options;
	private boolean ignoreErrors = false;
	private File outputDir;

	/**
	 * Static, so one handler applies to every export command in this JVM.
	 */
	private static QuitHandler quitHandler;

	/**
	 * Returns all options that were given as command line arguments.
	 * @return all options that were given as command line arguments
	 */
	public Properties getOptions() {
		return options;
	}

	/**
	 * Returns the export requests that were parsed from the command line arguments.
	 * @return the export requests that were parsed from the command line arguments
	 */
	public List<ExportRequest> getExports() {
		return exports;
	}

	/**
	 * Returns whether the <code>-ignoreerrors</code> option was specified.
	 * @return whether the <code>-ignoreerrors</code> option was specified
	 */
	public boolean isIgnoreErrors() {
		return ignoreErrors;
	}

	/**
	 * Constructs a new <code>AbstractExportCommand</code> and registers the global options.
	 */
	protected AbstractExportCommand()
	{
		// getCommandName() is abstract and is called here, while the subclass constructor has not
		// run yet, so its result must not depend on subclass fields.
		globalOptions.add(new Descriptor2(OUTPUT_DIR_OPTION, "[output directory]", "Base directory to be used when the output file for a " + getCommandName() + " is a relative file."));
		globalOptions.add(new Descriptor2(IGNORE_ERRORS_OPTION, "true|false", "Ignore errors that occur when options for a " + getCommandName() + " cannot be set and continue with the next " + getCommandName() + ". The default value is \"false\", i.e. the export is terminated, when the first error occurs."));
	}

	/**
	 * Returns the name of this specific export command, which is prepended to the string
	 * &quot; name&quot; in the usage message.
	 * @return the name of this specific export command
	 */
	protected abstract String getCommandName();

	/**
	 * Returns the options registry containing the options that are available
	 * for this command.
	 * @return the options registry containing the options that are available
	 * for this command
	 */
	protected abstract FrontendView getOptionsRegistry();

	/**
	 * Prints all command parameters for this specific command.
	 * @param optionsRegistry the command options
	 */
	protected abstract void printCommandOptions(FrontendView optionsRegistry);

	/**
	 * Prints the description for this export command.
	 */
	protected abstract void printCommandHelp();

	/**
	 * Parses all elements in <code>args</code> that belong to the command.
	 * @param args the command line arguments
	 */
	protected abstract void parseCommandArguments(LinkedList<String> args);

	/**
	 * Returns the descriptors of all valid global options.
	 * @return the descriptors of all valid global options
	 */
	/**
	 * The global options, to which the export programs add their own.
	 */
	protected List<Descriptor2> getOptionDescriptors()
	{
		return getGlobalOptions();
	}

	protected List<Descriptor2> getGlobalOptions()
	{
		return globalOptions;
	}

	/**
	 * Prints out all options in <code>options</code>. 
	 */
	public static void printOptions(List<Descriptor2> options) 
	{
		for (Descriptor2 option : options)
		{
			System.out.print("    -" + option.getName());
			if (option.getDescription() != null)
				System.out.print("=" + option.getDescription());
			System.out.println();
			// Each line of a multi-line tooltip is wrapped on its own to 70 columns and indented
			// by eight spaces.
			for (String line : option.getTooltip().split("\n"))
			{
				System.out.println(TextUtil.wrapText(line, 70, "        "));
			}
		}
	}

	/**
	 * Waits until the event queue has been flushed, i.e. until no pending events that were
	 * created by this thread are still on the event queue.
	 */
	public static void flushEventQueue() {
		try {
			// Posting an empty task and waiting for it works because the event queue runs in
			// order, so every event posted earlier by this thread has been handled by the time
			// this returns.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
		}
		catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Sets a quit handler. The quit handler will be called by {@link #quit()}.
	 * @param quitHandler a quit handler, or <code>null</code> to restore the default
	 * behaviour that calls <code>System.exit()</code>
	 */
	public static void setQuitHandler(QuitHandler quitHandler) {
		AbstractExportCommand.quitHandler = quitHandler;
	}

	/**
	 * Parses the command line arguments. If there are no arguments or the first one is
	 * <code>-help</code>, the usage message is printed.
	 * 
	 * @param args the command line arguments
	 */
	protected void parse(String[] args) {
		FrontendApplication.init();

		// printUsage() ends with System.exit(0), so with no arguments or "-help" parsing never
		// goes on.
		if (args.length == 0 || args[0].equals("-help")) printUsage();
		
		LinkedList<String> list = new LinkedList<String>(Arrays.asList(args));

		// The subclass takes its leading arguments, such as the snapshot file, from the head of
		// the list first; the global options are parsed from whatever follows.
		parseCommandArguments(list);

		options = parseOptions(list);

		String outputDirString = options.getProperty(OUTPUT_DIR_OPTION, null);
		if (outputDirString != null)
		{
			outputDir = new File(outputDirString);
		}

		String ignoreErrorsString = options.getProperty(IGNORE_ERRORS_OPTION, null);
		// Any value other than "true", ignoring case, leaves errors fatal; a bare "-ignoreerrors"
		// has an empty value and so also leaves them fatal.
		if (ignoreErrorsString != null && ignoreErrorsString.equalsIgnoreCase("true")) ignoreErrors = true;

		// outputDir must already be set at this point, because parseExports resolves relative
		// output files against it.
		exports = parseExports(list);
		if (exports == null) System.exit(1);

		FrontendApplication.loadSettings();

		// Only the global options are validated here; the options of each export request are not
		// checked.
		if (!validateOptions(globalOptions, options)) {
			System.exit(-1);
		}
	}

	protected File checkSnapshotFile(String fileName) {
		// The extension check ignores case, so "A.JPS" is accepted; the file is only tested for
		// existence after this.
		if (!fileName.toLowerCase().endsWith(".jps"))
		{
			System.err.println("Error: " + fileName + " is not a valid snapshot file. Snapshot files have a .jps extension.");
			System.exit(1);
		}

		File snapshotFile = new File(fileName);
		if (!snapshotFile.exists())
		{
			System.err.println("The snapshot file " + snapshotFile + " does not exist.");
			System.exit(1);
		}
		return snapshotFile;
	}

	/**
	 * Prints the standard usage message for export commands.
	 */
	protected void printUsage()
	{
		// Settings are loaded first, before the options registry is used to print the command
		// options.
		FrontendApplication.loadSettings();
    	
    	FrontendView root = getOptionsRegistry();

        printCommandHelp();
    	System.out.println("              \"" + getCommandName() + " name\" [options] \"output file\"");
    	System.out.println("              \"" + getCommandName() + " name\" [options] \"output file\" ...");
    	System.out.println();
    	System.out.println("where \"snapshot file\" is a snapshot file with a .jps extension");
    	System.out.println("      [global options] is a list of options in the format -option=value");
    	System.out.println("      \"" + getCommandName() + " name\" is one of the " + getCommandName() + " names listed below ");
    	System.out.println("      [options] is a list of options in the format -option=value");
    	System.out.println("      \"output file\" is the output file for the export");
        System.out.println();
        System.out.println("Global options:");
    	printOptions(globalOptions);
        System.out.println();
        System.out.println("Available " + getCommandName() + " names and options:");
    	printCommandOptions(root);
    	System.exit(0);
	}

	/**
	 * Parses the exports from the command line arguments until all arguments
	 * have been consumed.
	 * <p>
	 * If an export is missing its options or output file, <code>null</code> is returned.
	 * An output file that is not a valid path is skipped if errors are ignored.
	 * 
	 * @param args the list of command line arguments
	 * @return a list of export requests
	 */
	protected List<ExportRequest> parseExports(LinkedList<String> args) {
		List<ExportRequest> exports = new ArrayList<ExportRequest>();

		while (args.size() > 0) {
			String name = args.removeFirst().trim();

			// Each export needs a name, then options, which may be empty, then an output file; if
			// the list runs out after the name or after the options, the whole parse returns null.
			if (!hasArguments(args)) return null;
			Properties options = parseOptions(args);

			if (!hasArguments(args)) return null;

			String outputFileString = args.removeFirst().trim();
			File outputFile = new File(outputFileString);
			// A relative output file is resolved against -outputdir when that option is given, and
			// otherwise against the current directory.
			if (!outputFile.isAbsolute() && outputDir != null)
			{
				outputFile = new File(outputDir, outputFileString);
			}
			try {
				outputFile = outputFile.getCanonicalFile();
			}
			catch (IOException e) {
				System.err.println("The output file \"" + outputFile + "\" is not a valid path");
				if (ignoreErrors)
				{
					// With -ignoreerrors, an export whose path cannot be made canonical is dropped
					// and parsing continues with the next export.
					continue;
				}
				System.exit(1);
			}

			exports.add(new ExportRequest(name, options, outputFile));
		}
		return exports;
	}

	/**
	 * Parses all options starting from the head of the list and removes the head
	 * elements for which parsing was successfull.
	 * <p>
	 * Parsing stops when the following options strings do not specify options in
	 * the form -&lt;option&gt;[=&lt;value&gt;]. An option name may not contain the
	 * equal sign.
	 * 
	 * @param args the list of arguments
	 * @return a new {@link Properties} object containing all options found
	 */
	protected Properties parseOptions(LinkedList<String> args) {
		Properties options = new Properties();
		
		while (args.size() > 0) {
			String head = args.getFirst();
			// The first argument that does not start with "-" ends the options; it is left in the
			// list as the next name or output file.
			if (!head.startsWith("-")) break;
			// The split is at the first '=', so "-a=b=c" sets option "a" to "b=c"; an option
			// without '=' gets an empty value.
			int equalSign = head.indexOf('=');
			String option = "";
			String value = "";
			
			if (equalSign > -1) {
				value = head.substring(equalSign + 1);
				option = head.substring(0, equalSign);
			}
			else {
				option = head;
			}
			// The leading "-" is removed and the name is put in lower case, so "-Format" and
			// "-format" set the same key, and a later duplicate overwrites an earlier one.
			options.setProperty(option.substring(1).toLowerCase(), value);
			
			args.removeFirst();
		}

		return options;
	}
	
	/**
	 * Checks whether the given list is not empty and prints an error message if it is empty.
	 */
	private boolean hasArguments(LinkedList<String> args) {
		if (args.size() == 0) {
			System.err.println("Invalid parameter for export command. Must be: \"view name\" [options] \"export file\"");
			return false;
		}
		return true;
	}

	/**
	 * Validates the given options and prints out errors if necessary. Each option in <code>options</code>
	 * must be contained in the <code>validOptions</code> list.
	 * @return <code>true</code> if all options are valid, <code>false</code> otherwise 
	 */
	protected boolean validateOptions(List<Descriptor2> validOptions, Properties options) {
		for (Enumeration<?> iter = options.propertyNames(); iter.hasMoreElements(); ) {
			if (!isValidOption(validOptions, (String) iter.nextElement())) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Validates the given option and prints out an error if necessary.
	 * @return <code>true</code> if the option is contained in <code>validOptions</code>, <code>false</code> otherwise 
	 */
	private boolean isValidOption(List<Descriptor2> validOptions, String optionName) {
		for (Descriptor2 option : validOptions) {
			// Names are compared ignoring case; the first unknown name stops validation and prints
			// an error.
			if (option.getName().equalsIgnoreCase(optionName)) return true;
		}
		System.err.println("The option \"" + optionName + "\" is invalid.");
		return false;
	}
	
	/**
	 * Calls the current quit handler, or <code>System.exit()</code> if no quit handler
	 * is set.
	 */
	protected final void quit()
	{
		if (quitHandler != null) quitHandler.handleQuit();
		else
		{
			System.exit(0);
		}
	}
}
