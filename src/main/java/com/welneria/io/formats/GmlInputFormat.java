/*
 * Reads GML input: as an input kind, the base runIo loads the graph from the URL through a lazily
 * created GmlFormat handler.
 */
package com.welneria.io.formats;

import com.welneria.obf.graphio.GmlFormat;
import com.welneria.obf.graphio.GraphFormat;

/**
 * Handles GML input.
 */
public class GmlInputFormat extends GraphIoFormat
{
	/**
	 * Initializes the format instance.
	 */
	public GmlInputFormat()
	{
		super("GMLInput", "[AB]", "GML IO");
		setKind(GraphIoFormat.INPUT_KIND);
	}

	protected GraphFormat createHandler()
	{
		return new GmlFormat();
	}
}
