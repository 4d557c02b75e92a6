/*
 * Reads YGF input: the base runIo loads the graph from the set URL, or from the graph's own URL if
 * none was set, via a YgfFormat handler.
 */
package com.welneria.io.formats;

import com.welneria.obf.graphio.GraphFormat;
import com.welneria.obf.graph.graphio.YgfFormat;

/**
 * Handles YGF input.
 */
public class YgfInputFormat extends GraphIoFormat
{
  /**
   * Initializes the format instance.
   */
  public YgfInputFormat()
  {
    super("YGFInput", "[AB]", "YGF Import");
    setKind(GraphIoFormat.INPUT_KIND);
  }

  protected GraphFormat createHandler()
  {
    return new YgfFormat();
  }
}
