package com.welneria.io.formats;

import com.welneria.graph.view.Graph;
import com.welneria.graph.view.Graph2DView;
import com.welneria.obf.graph.editor.DoubleAttributes;
import com.welneria.obf.graph.editor.IntegerAttributes;
import com.welneria.obf.editor.OptionGroupBinder;
import com.welneria.obf.editor.ParameterSet;
import com.welneria.obf.graph.util.Logger2;
import com.welneria.obf.graph.graphio.ExportSettings;
import com.welneria.obf.graphio.GraphFormat;
import com.welneria.obf.graph.io.IoModule;

import java.io.IOException;
import java.net.URL;

/**
 * Base class for the implementations of the different graph I/O formats.
 */
public abstract class GraphIoFormat extends IoModule
{
	/**
	 * Created lazily by getHandler; subclasses may swap it for a wrapper during runIo.
	 */
	private GraphFormat handler;
  /**
   * Holds the common export settings.
   */
  protected ExportSettings settings;

	/**
	 * runIo switches on these two values and nothing else.
	 */
	public static final byte OUTPUT_KIND = 0;
	public static final byte INPUT_KIND = 1;

  /**
   * A new format is an output format until setKind says otherwise.
   */
  private byte kind = OUTPUT_KIND;
  private URL url;

  protected static final String VIEWPORT_KEY = "VIEWPORT";
  protected static final String SIZE_KEY = "SIZE";
  protected static final String USE_ORIGINAL_SIZE_KEY = "USE_ORIGINAL_SIZE";
  protected static final String USE_CUSTOM_WIDTH_KEY = "USE_CUSTOM_WIDTH";
  protected static final String USE_CUSTOM_HEIGHT_KEY = "USE_CUSTOM_HEIGHT";
  protected static final String CUSTOM_WIDTH_KEY = "CUSTOM_WIDTH";
  protected static final String CUSTOM_HEIGHT_KEY = "CUSTOM_HEIGHT";
  protected static final String MARGIN_KEY = "MARGIN";
  protected static final String SCALING_FACTOR_KEY = "SCALING_FACTOR";
  protected static final String CLIP_REGION_KEY = "CLIP_REGION";
  protected static final String CLIP_VIEW_KEY = "CLIP_VIEW";
  protected static final String CLIP_GRAPH_KEY = "CLIP_GRAPH";

  protected static final String TILING_KEY = "TILING";
  protected static final String TILING_ACTIVE_KEY = "TILING_ACTIVE";
  protected static final String TILE_COLUMN_COUNT_KEY = "TILE_COLUMN_COUNT";
  protected static final String TILE_ROW_COUNT_KEY = "TILE_ROW_COUNT";
  protected static final String GENERATE_HTML_TABLE_KEY = "GENERATE_HTML_TABLE";

	/**
	 * Initializes the format instance.
   *
   * @param key an identifier for this format
   * @param option an additional descriptor of this format
   * @param name the display name of the format
	 */
	protected GraphIoFormat(String key, String option, String name)
	{
		super(key, option, name);
    // Each instance keeps its own settings, and readSettings overwrites them on every export.
    settings = new ExportSettings();
	}

  /**
   * Sets the kind of this format.
   *
   * @param kind the new kind of this format. Must be either OUTPUT_KIND or INPUT_KIND.
   */
  protected void setKind(byte kind)
  {
    // The value is stored as given; for any value other than OUTPUT_KIND or INPUT_KIND, runIo
    // neither reads nor writes.
    this.kind = kind;
  }

  /**
   * Prepares the export graph and the export settings before the main 
   * work is started.
   *
   * @param exportView the exported view
   * @param selectionView the current view
   */
  protected void prepareGraphs(Graph2DView exportView, 
      Graph2DView selectionView)
  {
    // Must run first so the settings reflect the current dialog values before the graph and views
    // are attached.
    readSettings();
    settings.setGraph(exportView.getGraph());
    settings.setTargetView(selectionView);
    settings.setSourceView(exportView);
  }

  /**
   * Adds dialog elements having to do with setting up the viewport for export.
   *
   * @param p the parameter set for this format
   */
  protected void addViewportOptions(ParameterSet p)
  {
    // The choice strings are the key constants themselves, and readSettings compares against the
    // same constants, so both must stay in step.
    OptionGroupBinder ogb = new OptionGroupBinder(p);

    // Size mode.
    p.addChoice(SIZE_KEY, new String[]{ USE_ORIGINAL_SIZE_KEY,
      USE_CUSTOM_WIDTH_KEY, USE_CUSTOM_HEIGHT_KEY },
        settings.getSizeMode());

    // Custom width option.
    p.addInt(CUSTOM_WIDTH_KEY, settings.getCustomWidth()).setProperty(IntegerAttributes.MIN_VALUE, new Integer(1));
    // The width field is editable only while the custom-width size mode is chosen.
    ogb.enableWhen(SIZE_KEY, USE_CUSTOM_WIDTH_KEY, CUSTOM_WIDTH_KEY);

    // Custom height option.
    p.addInt(CUSTOM_HEIGHT_KEY, settings.getCustomHeight()).setProperty(IntegerAttributes.MIN_VALUE, new Integer(1));
    ogb.enableWhen(SIZE_KEY, USE_CUSTOM_HEIGHT_KEY, CUSTOM_HEIGHT_KEY);

    // Margin option.
    p.addInt(MARGIN_KEY, settings.getMargin());

    // Clip region option.
    p.addChoice(CLIP_REGION_KEY, new String[] { CLIP_GRAPH_KEY, CLIP_VIEW_KEY },
        settings.getClipRegionMode());

    // Scaling factor option.
    p.addDouble(SCALING_FACTOR_KEY, settings.getScalingFactor()).setProperty(DoubleAttributes.MIN_VALUE, new Double(0.0000001));
  }

  /**
   * Adds dialog elements having to do with tiling.
   *
   * @param p the parameter set for this format
   */
  protected void addTilingOptions(ParameterSet p)
  {
    // Tile counts allow 0 here, and the value is passed on to the tiling wrapper unchanged.
    OptionGroupBinder ogb = new OptionGroupBinder(p);

    // Tiling "Active" checkbox.
    p.addBoolean(TILING_ACTIVE_KEY, false);

    // Tile column count.
    p.addInt(TILE_COLUMN_COUNT_KEY, 2).setProperty(IntegerAttributes.MIN_VALUE, new Integer(0));

    // Tile row count.
    p.addInt(TILE_ROW_COUNT_KEY, 2).setProperty(IntegerAttributes.MIN_VALUE, new Integer(0));

    // Generate HTML table boolean.
    p.addBoolean(GENERATE_HTML_TABLE_KEY, false);

    // Enable the tiling options only while tiling is active.
    ogb.enableWhen(TILING_ACTIVE_KEY, Boolean.TRUE, TILE_COLUMN_COUNT_KEY);
    ogb.enableWhen(TILING_ACTIVE_KEY, Boolean.TRUE, TILE_ROW_COUNT_KEY);
    ogb.enableWhen(TILING_ACTIVE_KEY, Boolean.TRUE, GENERATE_HTML_TABLE_KEY);
  }

  /**
   * Parses the corresponding dialog elements in the parameter set and initializes
   * the export settings accordingly.
   */
  protected void readSettings()
  {
    ParameterSet p = getParameters();

    // If the stored string matches none of the three choices, the previous size mode is kept.
    if (p.getString(SIZE_KEY).equals(USE_ORIGINAL_SIZE_KEY))
    {
      settings.setSizeMode(ExportSettings.SIZE_ORIGINAL);
    }
    else if (p.getString(SIZE_KEY).equals(USE_CUSTOM_WIDTH_KEY))
    {
      settings.setSizeMode(ExportSettings.SIZE_CUSTOM_WIDTH);
    }
    else if (p.getString(SIZE_KEY).equals(USE_CUSTOM_HEIGHT_KEY))
    {
      settings.setSizeMode(ExportSettings.SIZE_CUSTOM_HEIGHT);
    }
    // Clamped to at least 1, the same as the dialog minimum; for example, 0 becomes 1.
    settings.setCustomWidth(Math.max(p.getInt(CUSTOM_WIDTH_KEY), 1));
    settings.setCustomHeight(Math.max(p.getInt(CUSTOM_HEIGHT_KEY), 1));
    // The margin is not clamped, so any integer, including a negative one, is passed through.
    settings.setMargin(p.getInt(MARGIN_KEY));
    // Keeps the factor positive; a value of 0 becomes 0.0000001.
    settings.setScalingFactor(Math.max(p.getDouble(SCALING_FACTOR_KEY), 0.0000001));

    // As with the size mode, an unmatched string leaves the clip mode unchanged.
    if (p.getString(CLIP_REGION_KEY).equals(CLIP_GRAPH_KEY))
    {
      settings.setClipRegionMode(ExportSettings.CLIP_GRAPH);
    }
    else if (p.getString(CLIP_REGION_KEY).equals(CLIP_VIEW_KEY))
    {
      settings.setClipRegionMode(ExportSettings.CLIP_VIEW);
    }
  }

  /**
   * Returns the kind of this format. Must be either OUTPUT_KIND
   * or INPUT_KIND.
   */
  public byte getKind()
  {
    return kind;
  }

  /**
   * Sets the URL that will either be read from, for input formats, or written
   * to, for output formats.
   * 
   * @param url the URL to read from or write to, depending on the direction of
   *        this format.
   */
  public void setUrl(URL url)
  {
    this.url = url;
  }

  /**
   * Returns the URL that has been supplied for this format, if any.
   */
  public URL getUrl()
  {
    return url;
  }

  /**
   * Returns a new instance of the I/O handler that implements the graph I/O format
   * this class corresponds to.
   */
	protected abstract GraphFormat createHandler();

  /**
   * Returns my I/O handler, which is of the type specified by the return value of
   * the <code>createHandler</code> method.
   */
  public GraphFormat getHandler()
  {
	  // Created on first use; a handler set through setHandler takes its place until it is
	  // replaced again.
	  if (handler == null)
	  {
		  handler = createHandler();
	  }
	  return handler;
  }

  protected void setHandler(GraphFormat newHandler)
  {
	  handler = newHandler;
  }

  /**
   * <p>
   * Reads or writes a graph from or to the current URL, depending on this format's
   * kind, by calling either <code>GraphFormat.readFromUrl()</code> or
   * <code>GraphFormat.writeToFile()</code> as appropriate. If no URL has been set,
   * the graph's URL is used.
   * </p>
   * <p>
   * <code>IOException</code>s and <code>OutOfMemoryError</code>s that occur during
   * reading or writing are caught and logged if they are reportable.
   * </p>
   */
  protected void runIo()
  {
    try
    {
      Graph graph = getGraph();
		  URL url = getUrl();
		  // A URL set explicitly takes precedence over the graph's own URL.
		  if ( url == null )
		  {
			  url = graph.getURL();
		  }
		  if ( url == null )
		  {
			  // This exception is not caught below, so it reaches the caller.
			  throw new IllegalStateException("No URL given");
		  }
      switch (getKind())
      {
        case GraphIoFormat.OUTPUT_KIND:
          // Writing uses only the URL's file part (path plus any query), while reading uses the
          // full URL.
          getHandler().writeToFile(getGraph(), url.getFile());
          // Painters are disposed only after a write that did not throw.
          getGraph().disposePainters();
          break;
        case GraphIoFormat.INPUT_KIND:
          getHandler().readFromUrl(getGraph(), url);

          break;
      }
    }
    catch (IOException e)
    {
        // Only IOException and OutOfMemoryError are handled. The ones that are not reportable are
        // dropped silently.
        if (isReportable(e))
        {
          Logger2.logIoError(e);
        }
    } catch (OutOfMemoryError e)
    {
      if (isReportable(e))
      {
        Logger2.logOutOfMemory(e);
      }
    }
  }
}
