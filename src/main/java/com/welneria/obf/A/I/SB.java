package com.welneria.obf.A.I;

import com.welneria.graph.view.Graph2DView;
import com.welneria.obf.graph.view.Context;

/**
 * Hit test of a view at a point.
 */
public class SB extends Context {

  public SB(Graph2DView view, double x, double y) {
    // The view and the point go on to Context unchanged.
    super(view, x, y);
  }
}
