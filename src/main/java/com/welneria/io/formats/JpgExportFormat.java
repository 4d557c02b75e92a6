package com.welneria.io.formats;

import com.welneria.graph.view.Graph;
import com.welneria.graph.view.Graph2DView;
import com.welneria.graph.view.Painter;
import com.welneria.obf.graph.view.ViewPainter;
import com.welneria.obf.editor.ParameterSet;
import com.welneria.obf.graph.graphio.ExportSettings;
import com.welneria.obf.graphio.GraphFormat;
import com.welneria.obf.graph.graphio.JpgWriteFormat;
import com.welneria.obf.graph.graphio.TilingGraphFormat;

/**
 * Handles JPG export.
 */
public class JpgExportFormat extends GraphIoFormat
{
	private static final String JPG_OUTPUT_KEY = "JPG_OUTPUT";
	private static final String JPG_KEY = "JPG";
	private static final String QUALITY_KEY = "QUALITY";
	private static final String ANTIALIASING_KEY = "ANTIALIASING";

	/**
	 * Holds export settings for this format.
	 */
	private ExportSettings settings3;

	/**
	 * Initializes the format instance.
	 */
	public JpgExportFormat()
	{
		super(JPG_OUTPUT_KEY, "[AB]", "JPG Export");
		settings3 = new ExportSettings();
		setKind(GraphIoFormat.OUTPUT_KIND);
		setSelectable(false);
	}

	/**
	 * Creates the parameter set that is used when this output format is configured, and fills it
	 * with default values.
	 */
	protected ParameterSet createParameters()
	{
		ParameterSet p = new ParameterSet(JPG_OUTPUT_KEY);

		p.addSection(VIEWPORT_KEY);

		addViewportOptions(p);

		p.addSection(JPG_KEY);
		// Quality defaults to 75, with an allowed range of 1 to 100.
		p.addIntInRange(QUALITY_KEY, 75, 1, 100);
		p.addBoolean(ANTIALIASING_KEY, true);

		p.addSection(TILING_KEY);

		addTilingOptions(p);

		return p;
	}

	protected GraphFormat createHandler()
	{
		return new JpgWriteFormat();
	}

	/**
	 * Applies the stored JPG export settings to the current viewport settings and
	 * runs the superclass's implementation.
	 */
	protected void runIo()
	{
		// Keep the plain handler so it can be restored after tiling replaces it.
		JpgWriteFormat f = (JpgWriteFormat)getHandler();

		Graph g2d = getGraph();
		Graph2DView sameView = f.createView(g2d);
		Graph2DView targetView = getTargetView();
		// The export view is made the active painter for the whole run and is removed again at the
		// end.
		g2d.setActivePainter(sameView);
		// This reads the dialog values into the shared settings before anything is written.
		prepareGraphs(sameView, targetView);
		sameView.setStyle(targetView.getStyle());

		// Quality 1..100 becomes a 0.01..1.0 factor, so the default 75 gives 0.75.
		ParameterSet p = getParameters();

		// Setup JPEG parameters.
		f.setQuality(0.01f * p.getInt(QUALITY_KEY));
		f.setAntialiasing(p.getBoolean(ANTIALIASING_KEY));

		// Handle tiling.
		if (p.getBoolean(TILING_ACTIVE_KEY))
		{
			// Wraps the current handler. super.runIo writes through getHandler, so the wrapper is
			// the one that runs.
			TilingGraphFormat tf = new TilingGraphFormat(getHandler());
			tf.setTileColumnCount(p.getInt(TILE_COLUMN_COUNT_KEY));
			tf.setTileRowCount(p.getInt(TILE_ROW_COUNT_KEY));
			tf.setGenerateHtmlTable(p.getBoolean(GENERATE_HTML_TABLE_KEY));
			setHandler(tf);
		}

		ViewPainter vp = null;
		try
		{
			// Set the background style of the view.
			Painter backgroundStyle = targetView.getBackgroundStyle();
			if (backgroundStyle instanceof ViewPainter)
			{
				vp = (ViewPainter)backgroundStyle;
				// The background painter is pointed at the export view only while writing, then given
				// back to the target view.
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
			// Restores the plain handler so a later run does not wrap an existing wrapper.
			setHandler(f);
			g2d.removePainter(g2d.getActivePainter());
			g2d.setActivePainter(targetView);
		}
	}
}
