package com.welneria.obf.graph.view;

import com.welneria.graph.view.BendCursor;
import com.welneria.graph.view.EdgeModel;
import com.welneria.obf.graph.base.EdgeCursor;

import java.util.ArrayList;

/**
 * Cursor over the bends of all edges of a view graph, edge by edge.
 */
public class GraphBendCursor extends BendCursor {

  public GraphBendCursor(Graph graph) {
    // Bends are collected once, at construction, edge by edge in each edge's bend order. Bends
    // added or removed later are not seen.
    super(allBends(graph));
  }

  private static ArrayList allBends(Graph graph) {
    ArrayList l = new ArrayList();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      EdgeModel r = graph.edgeRealizerOf(ec.edge());
      for (int i = 0; i < r.getBendCount(); i++) {
        l.add(r.getBend(i));
      }
    }
    return l;
  }
}
