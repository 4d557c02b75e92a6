package com.welneria.io.formats;

import com.welneria.graph.view.Graph;
import com.welneria.graph.view.Graph2DView;
import com.welneria.graph.view.Painter;
import com.welneria.obf.graph.view.ViewPainter;
import com.welneria.obf.editor.ParameterSet;
import com.welneria.obf.graph.graphio.ExportSettings;
import com.welneria.obf.graphio.GraphFormat;
import com.welneria.obf.graph.graphio.ImageIoWriteFormat;
import com.welneria.obf.graph.graphio.TilingGraphFormat;

import javax.imageio.ImageWriter;

/**
 * Handles image output via the ImageIO subsystem. 
 */
public class ImageIoFormat extends GraphIoFormat
{
	private static final String IMAGEIO_FORMAT_KEY = "IMAGEIO_OUTPUT";
	private static final String ANTIALIASING_KEY = "ANTIALIASING";
	private static final String IMAGE_KEY = "IMAGE";

  /**
   * Holds export settings for this format.
   */
  private ExportSettings settings2;

  /**
   * Every handler that createHandler builds reuses this same writer instance.
   */
  private ImageWriter imageWriter;

	/**
	 * Initializes the format instance.
	 */
  public ImageIoFormat(ImageWriter writer)
	{
    // All ImageIO subclasses share this key, option string and display name and differ only in the
    // writer.
    super(IMAGEIO_FORMAT_KEY, "[CD]", "ImageIO Export");
    settings2 = new ExportSettings();
    imageWriter = writer;
		setKind(GraphIoFormat.OUTPUT_KIND);
		setSelectable(false);
	}

  protected ParameterSet createParameters()
  {
    ParameterSet p = new ParameterSet(IMAGEIO_FORMAT_KEY);

    p.addSection(VIEWPORT_KEY);

    addViewportOptions(p);

    p.addSection(IMAGE_KEY);
    p.addBoolean(ANTIALIASING_KEY, true);

    p.addSection(TILING_KEY);

    addTilingOptions(p);

    return p;
  }
  
  protected GraphFormat createHandler()
  {
    // Each call builds a new handler, but they all wrap the single writer passed to the
    // constructor.
    return new ImageIoWriteFormat(imageWriter);
  }

  /**
   * Creates the image file from a view of the graph.
   * The <code>Graph2DView</code> returned by the handler's
   * <code>createView</code> is used for the export.
   * Writing to the correct location is done by
   * this format's handler, see <code>getHandler()</code>.
   */
  protected void runIo()
  {
    // Keep the plain handler so it can be restored after tiling replaces it.
    ImageIoWriteFormat f = (ImageIoWriteFormat)getHandler();

    Graph g2d = getGraph();
    Graph2DView sameView = f.createView(g2d);
    Graph2DView targetView = getTargetView();
    // The export view stays the active painter until it is removed at the end of this method.
    g2d.setActivePainter(sameView);
    prepareGraphs(sameView, targetView);
    sameView.setStyle(targetView.getStyle());

    ParameterSet p = getParameters();

    // Setup image parameters.
    f.setAntialiasing(p.getBoolean(ANTIALIASING_KEY));

    // Handle tiling.
    if (p.getBoolean(TILING_ACTIVE_KEY))
    {
      // Wraps the current handler. super.runIo writes through getHandler, so the wrapper is the
      // one that runs.
      TilingGraphFormat tf = new TilingGraphFormat(getHandler());
      tf.setTileColumnCount(p.getInt(TILE_COLUMN_COUNT_KEY));
      tf.setTileRowCount(p.getInt(TILE_ROW_COUNT_KEY));
      tf.setGenerateHtmlTable(p.getBoolean(GENERATE_HTML_TABLE_KEY));
      setHandler(tf);
    }

    // Set the background style of the view.
    Painter backgroundStyle = targetView.getBackgroundStyle();
    if (backgroundStyle instanceof ViewPainter)
    {
      ViewPainter vp = (ViewPainter)backgroundStyle;
      // The background painter is lent to the export view for the write, then returned to the
      // target view.
      vp.setView(sameView);
      sameView.setBackgroundStyle(vp);
      super.runIo();
      vp.setView(targetView);
    }
    else
    {
      super.runIo();
    }

    // Restores the plain handler so a later run does not wrap an existing wrapper.
    setHandler(f);
    // This removes the export view made active above and then reactivates the target view.
    g2d.removePainter(g2d.getActivePainter());
    g2d.setActivePainter(targetView);
  }
}
