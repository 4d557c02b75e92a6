/*
 * Repairs the edge model of an edge in a view Graph after its end nodes changed. Listeners are
 * first told that the edge is being removed. Bends are then cleared when the edge is not sticky,
 * was already moved, and its old ends differ. Each end that changed has its point reset to
 * Point3.DEFAULT.
 */
package com.welneria.obf.tree;

import com.welneria.obf.graph.base.ArcList;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.geom.Point3;
import com.welneria.graph.view.EdgeModel;
import com.welneria.obf.graph.view.Graph;

/**
 * Adjusts the edge model of an edge in a view graph after its end nodes
 * have changed.
 */
public class NodeChangeHandler implements ModelListener {

  public void onNodeChanged(Edge edge, boolean alreadyMoved, Node2 oldSource, Node2 oldTarget) {
    com.welneria.obf.graph.base.Graph diagram = edge.getGraph();
    if (diagram != null && diagram instanceof Graph) {
      AreaIndex ai = AreaIndex.getInstance(diagram);
      boolean sticky = ai.isSticky(edge);
      // Identity comparison: an end counts as moved only when it is a different Node2 object.
      boolean movedSource = oldSource != edge.source();
      boolean movedTarget = oldTarget != edge.target();
      Graph gd = (Graph) diagram;
      EdgeModel er = gd.edgeRealizerOf(edge);
      gd.notifyEdgesRemoving(new ArcList(edge).edges());
      if (!sticky && alreadyMoved) {
        // An edge whose old source and target were the same node keeps its bends.
        if (oldSource != oldTarget) {
          er.clearBends();
        }
      }
      if (movedSource) {
        er.setSourcePoint(Point3.DEFAULT);
      }
      if (movedTarget) {
        er.setTargetPoint(Point3.DEFAULT);
      }
    }
  }
}
