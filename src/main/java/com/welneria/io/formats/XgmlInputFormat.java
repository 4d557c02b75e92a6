package com.welneria.io.formats;

import com.welneria.graphml.io.GraphMLReader;
import com.welneria.obf.graphio.GraphFormat;
import com.welneria.obf.graph.graphio.XgmlFormat;

/**
 * Handles XGML input.
 */
public class XgmlInputFormat extends GraphIoFormat
{
	/**
	 * Initializes the format instance.
	 */
	public XgmlInputFormat()
	{
    // Input-only. Its XgmlFormat handler matches the one that XgmlOutputFormat builds.
    super("XGMLInput", "[CD]", "GML over XML IO");
		setKind(GraphIoFormat.INPUT_KIND);

		// The created reader is not kept.
		new GraphMLReader();
	}

	protected GraphFormat createHandler()
	{
		return new XgmlFormat();
	}
}
