/*
 * Writes the graph as GML: as an output kind, the base runIo passes the URL's file path to a
 * GmlFormat handler's writeToFile.
 */
package com.welneria.io.formats;

import com.welneria.obf.graphio.GmlFormat;
import com.welneria.obf.graphio.GraphFormat;

/**
 * Handles GML output.
 */
public class GmlOutputFormat extends GraphIoFormat
{
	/**
	 * Initializes the format instance.
	 */
	public GmlOutputFormat()
	{
		super("GMLOutput", "yWorks", "GML IO");
		setKind(GraphIoFormat.OUTPUT_KIND);
		setSelectable(false);
	}

	protected GraphFormat createHandler()
	{
		return new GmlFormat();
	}
}
