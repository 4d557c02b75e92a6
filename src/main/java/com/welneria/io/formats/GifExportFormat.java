/*
 * Exports the graph as a GIF by rendering a separate export view instead of the on-screen target
 * view. runIo creates that view from the GifWriteFormat handler, makes it the active painter,
 * copies settings and style into it, optionally wraps the handler for tiling, then lets the base
 * class write the file; the finally block undoes each of these swaps.
 */
package com.welneria.io.formats;

import com.welneria.graph.view.Graph;
import com.welneria.graph.view.Graph2DView;
import com.welneria.graph.view.Painter;
import com.welneria.obf.graph.view.ViewPainter;
import com.welneria.obf.editor.ParameterSet;
import com.welneria.obf.graph.graphio.GifWriteFormat;
import com.welneria.obf.graphio.GraphFormat;
import com.welneria.obf.graph.graphio.TilingGraphFormat;

/**
 * Handles GIF export.
 */
public class GifExportFormat extends GraphIoFormat
{
	private static final String GIF_OUTPUT_KEY = "GIF_OUTPUT";
	private static final String GIF_KEY = "GIF";
	private static final String TRANSPARENT_BACKGROUND_KEY = "TRANSPARENT_BACKGROUND";

	/**
	 * Initializes the format instance.
	 */
	public GifExportFormat()
	{
		super(GIF_OUTPUT_KEY, "[AB]", "GIF Export");
		setKind(GraphIoFormat.OUTPUT_KIND);
		setSelectable(false);
	}

	protected ParameterSet createParameters()
	{
		ParameterSet p = new ParameterSet(GIF_OUTPUT_KEY);
		p.addSection(VIEWPORT_KEY);
		addViewportOptions(p);
		p.addSection(GIF_KEY);
		p.addBoolean(TRANSPARENT_BACKGROUND_KEY, false);
		p.addSection(TILING_KEY);
		addTilingOptions(p);
		return p;
	}

	protected GraphFormat createHandler()
	{
		return new GifWriteFormat();
	}

	protected void runIo()
	{
		// Captured before tiling may replace the handler, so the cast succeeds and the finally
		// block can put the plain handler back.
		GifWriteFormat f = (GifWriteFormat)getHandler();

		Graph g2d = getGraph();
		Graph2DView sameView = f.createView(g2d);
		Graph2DView targetView = getTargetView();
		g2d.setActivePainter(sameView);
		prepareGraphs(sameView, targetView);
		sameView.setStyle(targetView.getStyle());

		ParameterSet p = getParameters();

		// Handle tiling.
		if (p.getBoolean(TILING_ACTIVE_KEY))
		{
			TilingGraphFormat tf = new TilingGraphFormat(getHandler());
			tf.setTileColumnCount(p.getInt(TILE_COLUMN_COUNT_KEY));
			tf.setTileRowCount(p.getInt(TILE_ROW_COUNT_KEY));
			tf.setGenerateHtmlTable(p.getBoolean(GENERATE_HTML_TABLE_KEY));
			setHandler(tf);
		}

		// Stays null unless the background painter was borrowed, so the finally block only
		// reattaches it to the target view when it was moved.
		ViewPainter vp = null;
		try
		{
			// Set the background style of the view. Only a non-transparent export borrows the
			// target view's background painter for the export view.
			Painter backgroundStyle = targetView.getBackgroundStyle();
			if (!p.getBoolean(TRANSPARENT_BACKGROUND_KEY) && backgroundStyle instanceof ViewPainter)
			{
				vp = (ViewPainter)backgroundStyle;
				vp.setView(sameView);
				sameView.setBackgroundStyle(vp);
			}
			super.runIo();
		}
		finally
		{
			if (vp != null)
			{
				vp.setView(targetView);
			}
			setHandler(f);
			// Removes the current active painter, which is expected to be the export view set
			// earlier, then makes the target view active again.
			g2d.removePainter(g2d.getActivePainter());
			g2d.setActivePainter(targetView);
		}
	}
}
