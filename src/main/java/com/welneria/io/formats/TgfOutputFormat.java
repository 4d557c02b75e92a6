/*
 * Writes TGF output through a TgfFormat handler and offers two boolean options, both off by
 * default, that decide whether node labels and edge labels are left out.
 */
package com.welneria.io.formats;

import com.welneria.obf.editor.ParameterSet;
import com.welneria.obf.graphio.GraphFormat;
import com.welneria.obf.graph.graphio.TgfFormat;

/**
 * Handles TGF output.
 */
public class TgfOutputFormat extends GraphIoFormat
{
	static final String IGNORE_NODE_LABELS_KEY = "IGNORE_NODE_LABELS";
	static final String IGNORE_EDGE_LABELS_KEY = "IGNORE_EDGE_LABELS";

	/**
	 * Initializes the format instance.
	 */
	public TgfOutputFormat()
	{
		super("TGF_OUTPUT", "[AB]", "TGF Export");
		setKind(GraphIoFormat.OUTPUT_KIND);
		setSelectable(false);
	}

	protected ParameterSet createParameters()
	{
		ParameterSet p = new ParameterSet(getKey());

		p.addBoolean(IGNORE_NODE_LABELS_KEY, false);
		p.addBoolean(IGNORE_EDGE_LABELS_KEY, false);

		return p;
	}

	/**
	 * Copies both options onto the handler; getHandler creates the TgfFormat on its first call, so
	 * this works before any write has run.
	 */
	protected void applyParameters()
	{
		ParameterSet p = getParameters();

		TgfFormat tgfFormat = (TgfFormat)getHandler();
		tgfFormat.setIgnoreNodeLabels(p.getBoolean(IGNORE_NODE_LABELS_KEY));
		tgfFormat.setIgnoreEdgeLabels(p.getBoolean(IGNORE_EDGE_LABELS_KEY));
	}

	protected GraphFormat createHandler()
	{
		return new TgfFormat();
	}
}
