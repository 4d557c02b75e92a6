/*
 * Writes YGF output: the base runIo saves to the file path of the set URL or, when none is set,
 * the graph's own URL, using a lazily created YgfFormat handler.
 */
package com.welneria.io.formats;

import com.welneria.obf.graphio.GraphFormat;
import com.welneria.obf.graph.graphio.YgfFormat;

/**
 * Handles YGF output.
 */
public class YgfOutputFormat extends GraphIoFormat
{
  /**
   * Initializes the format instance.
   */
  public YgfOutputFormat()
  {
    super("YGFOutput", "[AB]", "YGF IO");
    setKind(GraphIoFormat.OUTPUT_KIND);
    setSelectable(false);
  }

  protected GraphFormat createHandler()
  {
    return new YgfFormat();
  }
}
