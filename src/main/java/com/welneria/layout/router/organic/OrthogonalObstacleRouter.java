package com.welneria.layout.router.organic;

import com.welneria.layout.orient.BendUtil;
import com.welneria.layout.orient.Bounds;
import com.welneria.obf.graph.layout.EdgeRouter;
import com.welneria.layout.orient.GraphModel;
import com.welneria.layout.orient.Router;
import com.welneria.layout.orient.RouterStage;
import com.welneria.obf.graph.model.CostFunction;
import com.welneria.model.Edge;
import com.welneria.model.EdgeCursor;
import com.welneria.model.Node2;
import com.welneria.obf.graph.model.NodeCursor;
import com.welneria.model.NodeList;
import com.welneria.obf.graph.util.GraphPruner;

import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Set;

/**
 * Wraps a router chain that contains an OrthogonalEdgeRouter. For large
 * graphs where only part of the edges is to be routed, the graph is
 * temporarily pruned to a padded box around the affected nodes, the box is
 * fenced with four border nodes, the wrapped router runs, and the pruned
 * elements are handed back afterwards.
 */
public class OrthogonalObstacleRouter extends Router {
   /**
    * Compared against node count plus edge count. Below it, the whole graph goes straight to the
    * wrapped router.
    */
   private int threshold = 200;

   public OrthogonalObstacleRouter(EdgeRouter core) {
      setRouter(core);
   }

   public boolean accepts(GraphModel g) {
      return getRouter().accepts(g);
   }

   public void routeEdges(GraphModel g) {
      // Mode and spacing come from the OrthogonalEdgeRouter, so routing cannot go ahead without
      // one in the chain.
      OrthogonalEdgeRouter or = findOrthogonalRouter();
      if (or == null) {
         throw new IllegalStateException("No OrthogonalEdgeRouter in coreLayouter");
      }

      if (!shouldRoute(g, or)) {
         getRouter().routeEdges(g);
         return;
      }

      NodeList nl = new NodeList();

      // mode 4: marked nodes and their neighbors; mode 2: ends of marked edges
      if (or.getMode() == 4) {
         CostFunction f3 = g.getCostFunction(EdgeRouter.NODE_MARKER_KEY);
         if (f3 != null) {
            // A node can be added more than once when several marked nodes share it as a neighbor.
            for (NodeCursor nc = g.nodes(); nc.valid(); nc.next()) {
               if (f3.accepts(nc.current())) {
                  nl.add(nc.current());
                  for (NodeCursor nc2 = nc.current().neighbors(); nc2.valid(); nc2.next()) {
                     nl.add(nc2.current());
                  }
               }
            }
         }
      } else if (or.getMode() == 2) {
         CostFunction f2 = g.getCostFunction(EdgeRouter.EDGE_MARKER_KEY);
         if (f2 != null) {
            for (EdgeCursor ec = g.edges(); ec.valid(); ec.next()) {
               if (f2.accepts(ec.current())) {
                  nl.add(ec.current().source());
                  nl.add(ec.current().target());
               }
            }
         }
      }

      Rectangle2D b = BendUtil.getBounds(g, nl.toArray());
      // Spacing 20 gives a pad of 100. Spacing 5 would give 25, so the 50 minimum applies.
      double pad = Math.max(5 * or.getSpacing(), 50);
      // Grows the box by pad on every side: x=100, width=200 with pad 50 becomes x=50, width=300.
      b.setFrame(b.getX() - pad, b.getY() - pad,
                 b.getWidth() + (2 * pad), b.getHeight() + (2 * pad));

      // Removals go through the pruner so they can be handed back by removePending at the end.
      GraphPruner gp = new GraphPruner(g);

      // Despite its name, this holds the end nodes of edges that stay. These nodes are kept even
      // when they lie outside the box.
      Set possibleRemove = new HashSet();

      Edge e;
      //---------------------------------------------------------------------
      //  1st pass -- remove all edges that don't touch the region; keep
      //  the ends of the others
      //---------------------------------------------------------------------
      for (EdgeCursor ec = g.edges(); ec.valid(); ec.next()) {
         e = ec.current();
         if (BendUtil.intersects(g, e, b)) {
            possibleRemove.add(e.source());
            possibleRemove.add(e.target());
         } else {
            gp.removeEdge(e);
         }
      }

      //---------------------------------------------------------------------
      // 2nd pass -- remove nodes outside the region that are not an end of
      // a remaining edge
      //---------------------------------------------------------------------
      Node2 n;
      Bounds geom;
      for (NodeCursor vc = g.nodes(); vc.valid(); vc.next()) {
         n = vc.current();
         geom = g.getNodeGeometry(n);

         // A node is dropped only when it misses the box and no remaining edge ends at it, so
         // every kept edge still has both ends.
         if (!b.intersects(geom.getX(), geom.getY(),
                           geom.getWidth(), geom.getHeight())
               && !possibleRemove.contains(n)) {
            gp.removeNode(n);
         }
      }

      //---------------------------------------------------------------------
      //   Fence the region with four border nodes and route
      //---------------------------------------------------------------------
      Node2 left = g.createNode();
      g.setSize(left, 10, 20 + b.getHeight());
      g.setLocation(left, b.getX() - 10, b.getY() - 10);
      
      Node2 right = g.createNode();
      g.setSize(right, 10, 20 + b.getHeight());
      g.setLocation(right, b.getX() + b.getWidth(), b.getY() - 10);


      Node2 top = g.createNode();
      g.setSize(top, 20 + b.getWidth(), 10);
      g.setLocation(top, b.getX() - 10, b.getY() - 10);
      
      Node2 bottom = g.createNode();
      g.setSize(bottom, 20 + b.getWidth(), 10);
      g.setLocation(bottom, b.getX() - 10,
                    b.getY() + b.getHeight());

      // The wrapped router sees only the pruned graph plus the fence.
      getRouter().routeEdges(g);

      // The fence nodes are removed before the pruned elements return, so they never remain in the
      // full graph.
      g.removeNode(left);
      g.removeNode(right);
      g.removeNode(top);
      g.removeNode(bottom);

      gp.removePending();
   }

   public void setThreshold(int threshold) {
      this.threshold = threshold;
   }
   
   public int getThreshold() {
      return threshold;
   }

   OrthogonalEdgeRouter findOrthogonalRouter() {
      EdgeRouter e = getRouter();
      // Follows the chain of RouterStage wrappers and returns the first match. It returns null
      // when the chain ends without one.
      while (e instanceof RouterStage) {
         if (e instanceof OrthogonalEdgeRouter) {
            return (OrthogonalEdgeRouter) e;
         }
         e = ((RouterStage) e).getRouter();
      }
      return null;
   }

   boolean shouldRoute(GraphModel g, OrthogonalEdgeRouter or) {
      // Mode 0 is never pruned.
      if (or.getMode() == 0) {
         return false;
      }

      //--------------------------------------------------------------------
      // if there are just a few objects, just let the core do the work.
      //--------------------------------------------------------------------
      if (g.getNodeCount() + g.getEdgeCount() < getThreshold()) {
         return false;
      }

      return true;

   }
}
