/*
 * Writes the graph as XGML: as an output kind, the base runIo hands the URL's file path to an
 * XgmlFormat handler's writeToFile.
 */
package com.welneria.io.formats;

import com.welneria.obf.graphio.GraphFormat;
import com.welneria.obf.graph.graphio.XgmlFormat;

/**
 * Handles XGML output.
 */
public class XgmlOutputFormat extends GraphIoFormat
{
	/**
	 * Initializes the format instance.
	 */
	public XgmlOutputFormat()
	{
		super("GMLOutput", "yWorks", "XGML IO");
		setKind(GraphIoFormat.OUTPUT_KIND);
		setSelectable(false);
	}

	protected GraphFormat createHandler()
	{
		return new XgmlFormat();
	}
}
