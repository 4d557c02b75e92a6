/*
 * Lists the supported snapshot file formats, each with its extension, a dotted extension and its
 * own file-name filter. A combined filter covering every extension is built once when the enum
 * loads. configureChooser replaces a chooser's filters with the combined filter followed by one
 * filter per format, and selects the combined one.
 */
package com.zendeno.frontend;

import com.ui.widgets.FileNameFilter;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public enum SnapshotFormat
{
	ZENDENO("jps", "ZendeNo snapshots"),
	HPROF("hprof", "HPROF binary snapshots");

	public static FileFilter ALL_FORMATS_FILTER;

	/**
	 * Runs after the constants are constructed, so every format's extension is available to the
	 * combined filter.
	 */
	static
	{
		SnapshotFormat[] snapshotFormats = SnapshotFormat.values();
		String[] extensions = new String[snapshotFormats.length];
		for (int i = 0; i < snapshotFormats.length; i++)
		{
            SnapshotFormat format = snapshotFormats[i];
            extensions[i] = format.getExtension();
		}

		ALL_FORMATS_FILTER = new FileNameFilter(extensions, "All supported snapshot formats");
	}

	public static void configureChooser(JFileChooser chooser)
	{
		// Clearing first keeps repeated calls from piling up duplicate filters.
		chooser.resetChoosableFileFilters();
		chooser.addChoosableFileFilter(ALL_FORMATS_FILTER);
		SnapshotFormat[] snapshotFormats = SnapshotFormat.values();
		for (SnapshotFormat snapshotFormat : snapshotFormats)
		{
			chooser.addChoosableFileFilter(snapshotFormat.getFileFilter());
		}
		chooser.setFileFilter(ALL_FORMATS_FILTER);
    }

    private String extension;
	private String dotExtension;
	private String description;
	private FileFilter fileFilter;

	SnapshotFormat(String extension, String description)
	{
		this.extension = extension;
		this.description = description;
		this.dotExtension = "." + extension;
		this.fileFilter = new FileNameFilter(extension, description);
	}
	
	public String getExtension()
	{
		return extension;
	}

	public String getDotExtension()
	{
		return dotExtension;
	}

	public String getDescription()
	{
		return description;
	}

	public FileFilter getFileFilter()
	{
		return fileFilter;
	}
}
