package com.zendeno.frontend;

import java.io.File;
import java.util.Properties;

import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.ui.ExportTarget.ExportFormat;

/**
 * Represents a request for an export as specified on the command line. The
 * export name, its output file and options are stored in this class.
 */
public class ExportRequest {

	private String name;
	private Properties options;
	private File outputFile;

	/**
	 * Constructs an export request with the given name, options and output file.
	 * 
	 * @param name the name of the view to be exported as it is listed on the
	 * command line
	 * @param options all options that were entered for the export 
	 * @param outputFile the export output file
	 */
	public ExportRequest(String name, Properties options, File outputFile) {
		this.name = name;
		this.options = options;
		this.outputFile = outputFile;
	}

	/**
	 * Returns the name of the view to be exported as it is listed on the command line.
	 * @return the name of the view to be exported 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the export output file
	 * @return the export output file
	 */
	public File getOutputFile() {
		return outputFile;
	}

	/**
	 * Returns all options that were entered for the export.
	 * @return all options that were entered for the export
	 */
	public Properties getOptions() {
		return options;
	}

	@Override
	public String toString() {
		return "name: " + name + ", options: " + options + ", output file: " + outputFile;
	}

	/**
	 * Creates an export target (see {@link ExportTarget}) from this export request. This method
	 * figures out the export format and prints a message if the format is invalid.
	 * @return an export target for this export request, or <code>null</code> if
	 * no target could be created
	 */
	public ExportTarget createExporter() {
		// An explicit -format option takes precedence over the output file's extension.
		String formatCode = options.getProperty("format");
		
		if (formatCode == null) {
			String fileName = outputFile.getPath();
			// Only the text after the last dot counts, so "report.tar.html" yields "html"; a name
			// without any dot cannot give a format.
			int dot = fileName.lastIndexOf(".");
			if (dot == -1) {
				System.err.println("Cannot deduce export format from file name \"" + fileName + "\".\n" +
						"Please use the -format option to specify the output format.");
				return null;
			}
			formatCode = fileName.substring(dot + 1);
		}
		
		// Format codes are compared in lower case, so "HTML" and "html" both match an extension
		// stored in lower case; the message below still shows the code as entered.
		ExportFormat format = findExportFormat(formatCode.toLowerCase());
		if (format == null) {
			System.err.println("Unknown export format \"" + formatCode + "\".");
			return null;
		}
		
		return new ExportTarget(outputFile, format);
	}

	/**
	 * Looks up an export format based on a its file extension.
	 * @param extension a file extension
	 * @return an export format with the given extension, or <code>null</code> if
	 * no format could be found
	 */
	private ExportFormat findExportFormat(String extension) {
		// The first format in FORMATS whose extension is equal wins, so the order of that array
		// decides between duplicate extensions.
		for (ExportFormat format : AbstractGraphExporter.FORMATS) {
			if (format.getFileExtension().equals(extension)) {
				return format;
			}
		}
		return null;
	}
	
}
