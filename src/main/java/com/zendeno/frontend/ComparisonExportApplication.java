/*
 * Command-line tool that opens a set of snapshot files in the comparison frontend and writes one
 * export for each requested comparison. parseCommandArguments collects a comma-separated file
 * list. exportComparisons adds files from an optional list file, opens them and can sort them by
 * modification time. For each export request it then looks up a comparison added through
 * registerComparison, prepares it, builds the exporter, then configures and runs it. A failed step
 * ends the process with -1 unless errors are ignored, in which case only that request is dropped.
 */
package com.zendeno.frontend;

import com.zendeno.core.snapshot.ProfileException;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.comparison.run.Comparison;
import com.zendeno.frontend.compare.AnalysisTask;
import com.zendeno.frontend.comparison.setup.ComparisonBase;
import com.zendeno.frontend.files.FileUtils;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.ExportTarget;
import com.ui.platform.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ComparisonExportApplication extends AbstractExportCommand
{
	private static final String SORT_BY_TIME_OPTION = "sortbytime";
	private static final String LIST_FILE_OPTION = "listfile";
	/**
	 * Assigned in main, and registerComparison relies on it, so comparisons can be registered only
	 * after main has assigned it.
	 */
	private static ComparisonExportApplication instance;

	/**
	 * Filled from the command arguments and the list file, and every entry goes through
	 * checkSnapshotFile first.
	 */
	private List<File> snapshotFiles = new ArrayList<>();
	/**
	 * Registered comparisons, searched by name for each export request and printed in the help
	 * output.
	 */
	private List<ComparisonBase> comparisons = new ArrayList<>();

	public static void main(String[] args)
	{
		instance = new ComparisonExportApplication();
		instance.parse(args);
		// Only failures during the export are caught here; any throwable prints its stack trace
		// and exits with -1.
		try
		{
			instance.exportComparisons();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			System.exit(-1);
		}
	}

	public ComparisonExportApplication()
	{
		getOptionDescriptors().add(new Descriptor2(SORT_BY_TIME_OPTION, "false|true",
			"Sort the specified snapshot files by modification time. The default value is false."));
		getOptionDescriptors().add(new Descriptor2(LIST_FILE_OPTION, "[filename]",
			"Read a file that contains the paths of the snapshot files, one snapshot file per line."));
	}

	private void exportComparisons()
	{
		String listFile = getOptions().getProperty(LIST_FILE_OPTION, null);
		// Files from the list file are appended after any files given as arguments, and blank or
		// whitespace-only lines are skipped.
		if (listFile != null)
		{
			List<String> lines = FileUtils.readLines(new File(listFile), null);
			for (String snapshotFile : lines)
			{
				if (snapshotFile.trim().length() > 0)
					snapshotFiles.add(checkSnapshotFile(snapshotFile));
			}
		}

		// An empty list, whichever source was used, stops the process before any snapshot is
		// opened.
		if (snapshotFiles.isEmpty())
		{
			System.err.println("No snapshot files have been specified");
			System.exit(-1);
		}

		ComparisonFrontend comparisonFrontend = FrontendApplication.getInstance().getComparisonFrontend();
		for (File snapshotFile : snapshotFiles)
		{
			comparisonFrontend.openSnapshot(snapshotFile);
		}

		// The value is compared case-insensitively, so TRUE also enables sorting; a missing option
		// or any other value keeps the given order.
		if (getOptions().getProperty(SORT_BY_TIME_OPTION, "false").toLowerCase().equals("true"))
			comparisonFrontend.getSnapshotList().getSorting().sortByTime();

		flushEventQueue();
		boolean ignoreErrors = isIgnoreErrors();

		for (ExportRequest exportRequest : getExports())
		{
			String comparisonName = exportRequest.getName();
			System.out.println("Exporting comparison " + comparisonName + " to " + exportRequest.getOutputFile());

			// find the comparison
			ComparisonBase selection = findComparison(comparisonName);
			// An unknown comparison name exits even when errors are ignored.
			if (selection == null)
			{
				System.err.println("The comparison name \"" + comparisonName + "\" is not available.");
				System.exit(-1);
			}

			AnalysisTask dialog = selection.getDialog();
			dialog.setReference(selection);
			selection.prepare();

			// checks if all snapshots are available
			if (!selection.hasSnapshots(snapshotFiles))
			{
				// In this and each following failing step, ignoring errors skips only the current
				// request; otherwise the process exits with -1.
				if (!ignoreErrors)
					System.exit(-1);
				else
					continue;
			}

			ExportTarget exporter = exportRequest.createExporter();
			if (exporter == null)
			{
				if (!ignoreErrors)
					System.exit(-1);
				else
					continue;
			}

			Comparison comparison = createExport(selection, exportRequest, exporter);
			if (comparison == null)
			{
				if (!ignoreErrors)
					System.exit(-1);
				else
					continue;
			}

			flushEventQueue();

			if (!comparison.getExporter().configure(exportRequest.getOptions(), exporter.getFormat()))
			{
				if (!ignoreErrors)
					System.exit(-1);
				else
					continue;
			}

			flushEventQueue();

			// There is no continue here, so when errors are ignored a failed run is still added to
			// the frontend's comparisons.
			if (comparison.getExporter().run(exporter) == null)
			{
				System.err.println("Export failed.");
				if (!ignoreErrors)
					System.exit(-1);
			}
			comparisonFrontend.getComparisons().add(comparison);
			flushEventQueue();
		}

		System.out.println();
		System.out.println("Export completed successfully.");
		quit();
	}

	/**
	 * Returns null if the request's options fail validation against the comparison's export
	 * options, if exportTo rejects them, if the completion page is not finished, or if showing the
	 * dialog throws ProfileException. Otherwise it returns the comparison the dialog produces.
	 */
	public Comparison createExport(ComparisonBase selection, ExportRequest exportRequest, ExportTarget exporter)
	{
		// make sure the options are valid
		List requiredOptions = selection.getExportOptions();

		if (!validateOptions(requiredOptions, exportRequest.getOptions()))
			return null;

		if (!selection.exportTo(exportRequest.getOptions(), exporter.getFormat()))
		{
			System.err.println("Export failed.");
			return null;
		}

		AnalysisTask dialog = selection.getDialog();
		// The dialog is reset and moved to the chooseComparison page before its completion is
		// checked.
		dialog.reset();
		dialog.selectPage("chooseComparison");
		if (!dialog.isPageCompleted("dialogCompleted"))
			return null;

		try
		{
			return dialog.showDialog(selection);
		}
		catch (ProfileException e)
		{
			System.err.println(e.getMessage());
			return null;
		}
	}

	private ComparisonBase findComparison(String comparisonName)
	{
		for (ComparisonBase selection : comparisons)
		{
			// A null name never matches, and the first comparison with an equal name is returned.
			if (comparisonName != null && comparisonName.equals(selection.getName()))
				return selection;
		}
		return null;
	}

	public static void registerComparison(ComparisonBase selection)
	{
		instance.comparisons.add(selection);
	}

	@Override
	protected void parseCommandArguments(LinkedList<String> argList)
	{
		// When the first argument is an option, no file list is taken from the command line, and
		// the list file becomes the only source.
		if (argList.get(0).startsWith("-"))
			return;

		List<String> snapshotList = new ArrayList<>();
		// The first argument is consumed and split on commas by splitQuoted into separate snapshot
		// paths.
		TextUtil.splitQuoted(snapshotList, argList.removeFirst(), ",");

		for (String snapshotFile : snapshotList)
		{
			snapshotFiles.add(checkSnapshotFile(snapshotFile));
		}
	}

	@Override
	protected void printCommandHelp()
	{
		System.out.println("Usage: jpcompare \"snapshot file\"[,\"snapshot file\",...] [global options]");
	}

	@Override
	protected String getCommandName()
	{
		return "comparison";
	}

	@Override
	protected FrontendView getOptionsRegistry()
	{
		return new ComparisonFrontend();
	}

	@Override
	protected void printCommandOptions(FrontendView sessionRegistry)
	{
		// Help prints every registered comparison; printComparison skips those without a name.
		for (ComparisonBase selection : comparisons)
		{
			printComparison(selection);
		}
	}

	private void printComparison(ComparisonBase selection)
	{
		String name = selection.getName();
		if (name == null)
			return;

		System.out.println("* " + name);

		// The options block is printed only when the comparison returns a non-null option list.
		List selectionOptions = selection.getExportOptions();
		if (selectionOptions != null)
		{
			System.out.println("  options: ");
			printOptions(selectionOptions);
			System.out.println();
		}
	}
}
